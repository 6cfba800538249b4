/*
 * A bean holding the description and download URL of an application version, each read and written
 * through its own getter and setter.
 */
package ue.core.sys.entity;

/**
 * 服务器上的最新应用版本（检查更新时返回）。
 */
public final class App {

	private String description;

	private String downloadUrl;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
