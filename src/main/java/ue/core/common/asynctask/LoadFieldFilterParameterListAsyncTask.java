/*
 * Abstract base for tasks that load the options of a filter screen. Because subclasses are created
 * with a no-argument constructor, the context and the filter name are supplied afterwards through
 * setContext and setName. These calls must come before the task runs.
 */
package ue.core.common.asynctask;

import android.content.Context;

import java.util.List;

/**
 * 加载筛选参数列表的异步任务基类。子类按{@link #name}（筛选项名称）向DAO查询筛选参数。
 * <p>
 * 子类由筛选界面通过无参构造方法创建，随后设置上下文和名称。
 * </p>
 */
public abstract class LoadFieldFilterParameterListAsyncTask extends BaseAsyncTask {

	/**
	 * 要加载的筛选项名称，为null时由子类决定。
	 */
	protected String name;

	/**
	 * 筛选界面中依次显示的筛选项名称。
	 */
	public abstract List<String> getFieldFilterParameterNames();

	/**
	 * 与带上下文的构造方法相同，只保留应用上下文。
	 */
	public void setContext(Context context) {
		// A null argument is ignored and leaves the previous context in place; otherwise only the
		// application context is kept.
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}

	/**
	 * Chooses which filter's options the subclass loads next; null is allowed.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
