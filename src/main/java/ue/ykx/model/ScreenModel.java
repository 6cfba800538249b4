/*
 * Describes one filter entry on a screen: a name, title, chosen value, selection state and the
 * list of FieldFilterParameter options beneath it. The date flag is derived from the name in
 * setName, while the month flag is set separately.
 */
package ue.ykx.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;

public class ScreenModel {

	/**
	 * Starts unselected until setSelect is called.
	 */
	private boolean select = false;
	private String name;
	private String title;
	private String value;
	/**
	 * 每行的值列表
	 */
	private List<FieldFilterParameter> fieldFilterParameters;
	/**
	 * 是日期(名称以 "_date" 结尾)
	 */
	private boolean date;
	/**
	 * 是月份
	 */
	private boolean month;

	public int childSize() {
		return fieldFilterParameters != null ? fieldFilterParameters.size() : 0;
	}

	/**
	 * childPosition indexes the options list directly; null is returned only while no list is set.
	 */
	public FieldFilterParameter getChild(int childPosition) {
		return fieldFilterParameters != null ? fieldFilterParameters.get(childPosition) : null;
	}

	public List<FieldFilterParameter> getFieldFilterParameters() {
		return fieldFilterParameters;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public boolean isDate() {
		return date;
	}

	public boolean isMonth() {
		return month;
	}

	public boolean isSelect() {
		return select;
	}

	public void setFieldFilterParameters(List<FieldFilterParameter> fieldFilterParameters) {
		this.fieldFilterParameters = fieldFilterParameters;
	}

	public void setIsMonth(boolean month) {
		this.month = month;
	}

	public void setName(String name) {
		this.name = name;
		// Recomputed on every setName: "order_date" sets it true, "order" false, and a null name
		// gives false since StringUtils.endsWith returns false for null.
		this.date = StringUtils.endsWith(name, "_date");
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
