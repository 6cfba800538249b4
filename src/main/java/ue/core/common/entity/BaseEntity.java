/*
 * Base class for stored records, with plain fields for the id, a soft-delete flag, audit dates and
 * audit user names. Two paired setters let a new record receive equal creation and edit values in
 * one call. It implements Serializable, so every entity can be written out whole with Java
 * serialization.
 */
package ue.core.common.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体基类，对应每张表共有的 id、is_deleted、create_date、edit_date、creator、editor 字段。
 */
public abstract class BaseEntity implements Serializable {

	/**
	 * A fixed value keeps serialized entities readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -6718838800112233409L;

	private String id;

	/**
	 * A Boolean object, so null means not set, which is different from false.
	 */
	private Boolean isDeleted;

	private Date createDate;

	private Date editDate;

	private String creator;

	/**
	 * Only set here; nothing in this class updates it when another setter changes a field.
	 */
	private String editor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getEditDate() {
		return editDate;
	}

	public void setEditDate(Date editDate) {
		this.editDate = editDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * 新建时创建时间与修改时间相同。
	 */
	public void setCreateDateAndEditDate(Date date) {
		this.createDate = date;
		// Both fields get the same Date reference, so changing that Date object later changes both
		// values.
		this.editDate = date;
	}

	/**
	 * 新建时创建人与修改人相同。
	 */
	public void setCreatorAndEditor(String name) {
		this.creator = name;
		this.editor = name;
	}
}
