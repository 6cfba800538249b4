/*
 * Mutable holder for one group of a filter list, with no logic beyond its accessors. Each field
 * stays null, or false for select, until its setter runs.
 */
package ue.ykx.model;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

/**
 * 筛选列表的一组：组名、标题、当前显示的值、是否已选择，以及组下的过滤参数
 */
public class ParentEntity {
	private String groupName;
	private String title;
	private String value;
	/**
	 * Whether this group currently has a selection; false until setSelect(true) is called.
	 */
	private boolean select;
	/**
	 * Stays null until setFieldFilterParameters runs, so readers must handle a null list.
	 */
	private List<FieldFilterParameter> fieldFilterParameters;

	public List<FieldFilterParameter> getFieldFilterParameters() {
		return fieldFilterParameters;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelect() {
		return select;
	}

	public void setFieldFilterParameters(List<FieldFilterParameter> fieldFilterParameters) {
		this.fieldFilterParameters = fieldFilterParameters;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
