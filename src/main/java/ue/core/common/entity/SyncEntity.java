/*
 * Adds a nullable Boolean push flag to BaseEntity for records that are synchronized with the
 * server; null stays distinct from false.
 */
package ue.core.common.entity;

/**
 * 与服务器同步的实体，带有是否已上传的标识（is_pushed）。
 */
public abstract class SyncEntity extends BaseEntity {

	/**
	 * Declared separately from BaseEntity's, because each serializable class carries its own
	 * version id.
	 */
	private static final long serialVersionUID = 3182546037392164710L;

	private Boolean isPushed;

	public Boolean getIsPushed() {
		return isPushed;
	}

	public void setIsPushed(Boolean isPushed) {
		this.isPushed = isPushed;
	}
}
