/*
 * One selectable option on a filter screen, with its parameter name, display code and name,
 * optional id and code, and the conditions applied when it is chosen. For tree-shaped filters it
 * also holds the child categories and whether the node is expanded. It is a mutable bean, with
 * fields set through the constructors or setters.
 */
package ue.core.common.query;

import java.io.Serializable;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;

/**
 * 筛选参数：筛选界面中的一个可选项，带有选中后使用的字段过滤条件。
 */
public class FieldFilterParameter implements Serializable {

	/**
	 * Fixed so that serialized options stay readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2967741209571582215L;

	/**
	 * 筛选项所属的参数名，例如status、category_name。
	 */
	private String name;

	/**
	 * 显示用的编码，例如order_status_created、time_datebegin_date。
	 */
	private String displayCode;

	/**
	 * Label shown to the user; the first two constructors set it, but never displayValue.
	 */
	private String displayName;

	private String displayValue;

	private String id;

	private String code;

	/**
	 * Conditions applied when this option is chosen; null after the no-argument constructor, and
	 * an empty array when a constructor receives no filters.
	 */
	private FieldFilter[] fieldFilters;

	/**
	 * 下级分类（树形筛选）。
	 */
	private List<GoodsCategory> childNames;

	/**
	 * 树形筛选中是否已展开。
	 */
	private boolean spreaded;

	/**
	 * Leaves every reference field null and spreaded false; callers fill it in through setters.
	 */
	public FieldFilterParameter() {
	}

	public FieldFilterParameter(String name, String displayCode, String displayName, FieldFilter... fieldFilters) {
		this.name = name;
		this.displayCode = displayCode;
		this.displayName = displayName;
		// The varargs array is stored itself, not copied, so a caller who passes an explicit array
		// shares it with this object.
		this.fieldFilters = fieldFilters;
	}

	public FieldFilterParameter(String name, String displayCode, String displayName, String id, String code,
			FieldFilter... fieldFilters) {
		// Delegates first so that name, codes and filters are set as in the shorter constructor,
		// then adds id and code.
		this(name, displayCode, displayName, fieldFilters);
		this.id = id;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayCode() {
		return displayCode;
	}

	public void setDisplayCode(String displayCode) {
		this.displayCode = displayCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public FieldFilter[] getFieldFilters() {
		return fieldFilters;
	}

	public void setFieldFilters(FieldFilter[] fieldFilters) {
		this.fieldFilters = fieldFilters;
	}

	public List<GoodsCategory> getChildNames() {
		return childNames;
	}

	public void setChildNames(List<GoodsCategory> childNames) {
		this.childNames = childNames;
	}

	public boolean getSpreaded() {
		return spreaded;
	}

	public void setSpreaded(boolean spreaded) {
		// UI state only; nothing here ties it to whether childNames is empty.
		this.spreaded = spreaded;
	}
}
