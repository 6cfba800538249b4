/*
 * Extends ScreenModel with what it needs to be shown as a row in a tree: a view type, a filter
 * parameter, an expanded flag, a level number, and links to its children and its parent.
 */
package ue.ykx.screen.bean;

import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.model.ScreenModel;

public class ScreenModelWithViewType extends ScreenModel{
	private int viewType;
	private FieldFilterParameter fieldFilterParameter;
	private boolean expanded;//用于判断是否需要展开子条目
	private int classNum;//用于判断属于第几级
	/**
	 * Together with fatherBean this lets a node be reached from above or below; both links stay
	 * null until set.
	 */
	private List<ScreenModelWithViewType> childBeansList;
	private ScreenModelWithViewType fatherBean;
	
	public List<ScreenModelWithViewType> getChildBeansList() {
		return childBeansList;
	}
	public int getClassNum() {
		return classNum;
	}
	public ScreenModelWithViewType getFatherBean() {
		return fatherBean;
	}
	public FieldFilterParameter getFieldFilterParameter() {
		return fieldFilterParameter;
	}
	public int getViewType() {
		return viewType;
	}

	public boolean isExpanded() {
		return expanded;
	}
	public void setChildBeansList(List<ScreenModelWithViewType> childBeansList) {
		this.childBeansList = childBeansList;
	}
	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	public void setFatherBean(ScreenModelWithViewType fatherBean) {
		this.fatherBean = fatherBean;
	}
	public void setFieldFilterParameter(FieldFilterParameter fieldFilterParameter) {
		this.fieldFilterParameter = fieldFilterParameter;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	
	
}
