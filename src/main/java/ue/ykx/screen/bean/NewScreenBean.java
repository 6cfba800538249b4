/*
 * Holds one node of a screening tree: its ids and label, the filter parameters it carries, and the
 * flags and links the list adapter reads when drawing and expanding rows. The adapter shows name
 * as the label and looks up displayCode only when name is empty. childList holds the node's
 * children, childBean records which child is currently chosen, and fatherBean points back up.
 */
package ue.ykx.screen.bean;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;

public class NewScreenBean {
	private FieldFilterParameter fieldFilterParameter;
	private String parentId;
	private String id;
	private String name;
	private int classCode;
	private String displayCode;
	/**
	 * When true the adapter colours the title with the main colour.
	 */
	private boolean selected = false;
	/**
	 * Read by the adapter to pick the down arrow when true and the right arrow when false.
	 */
	private boolean open = false;
	/**
	 * Public and read directly by the list adapter: 0 draws a group row and 1 a date row.
	 */
	public int viewType = 0;// 0 Item

	/**
	 * A non-empty list makes the adapter show the expand arrow and the chosen-child summary.
	 */
	private List<NewScreenBean> childList;
	/**
	 * Null means no child is chosen, and the adapter then shows the 'all' text.
	 */
	private NewScreenBean childBean;
	private String parentName;
	private Object originalBean;
	private NewScreenBean fatherBean;

	private FieldFilterParameter startDateParameter;

	private FieldFilterParameter endDateParameter;

	public NewScreenBean getChildBean() {
		return childBean;
	}

	public List<NewScreenBean> getChildList() {
		return childList;
	}

	public int getClassCode() {
		return classCode;
	}

	public String getDisplay_code() {
		return displayCode;
	}

	public FieldFilterParameter getEndDateParameter() {
		return endDateParameter;
	}

	public NewScreenBean getFatherBean() {
		return fatherBean;
	}

	public FieldFilterParameter getFieldFilterParameter() {
		return fieldFilterParameter;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Object getOriginal_bean() {
		return originalBean;
	}

	public String getParent_id() {
		return parentId;
	}

	public String getParent_name() {
		return parentName;
	}

	public FieldFilterParameter getStartDateParameter() {
		return startDateParameter;
	}

	public int getViewType() {
		return viewType;
	}

	public boolean is_open() {
		return open;
	}

	public boolean is_selected() {
		return selected;
	}

	public void setChildBean(NewScreenBean bean) {
		this.childBean = bean;
	}

	public void setChildList(List<NewScreenBean> childList) {
		this.childList = childList;
	}

	public void setClassCode(int classCode) {
		this.classCode = classCode;
	}

	public void setDisplay_code(String display_code) {
		this.displayCode = display_code;
	}

	public void setEndDateParameter(FieldFilterParameter endDateParameter) {
		this.endDateParameter = endDateParameter;
	}

	public void setFatherBean(NewScreenBean fatherBean) {
		this.fatherBean = fatherBean;
	}

	public void setFieldFilterParameter(FieldFilterParameter fieldFilterParameter) {
		this.fieldFilterParameter = fieldFilterParameter;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_open(boolean isExpand) {
		this.open = isExpand;
	}

	public void setIs_selected(boolean is_selected) {
		this.selected = is_selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginal_bean(Object original_bean) {
		this.originalBean = original_bean;
	}

	public void setParent_id(String parent_id) {
		this.parentId = parent_id;
	}

	public void setParent_name(String parentName) {
		this.parentName = parentName;
	}

	public void setStartDateParameter(FieldFilterParameter startDateParameter) {
		this.startDateParameter = startDateParameter;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

}
