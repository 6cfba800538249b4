/*
 * Plain data holder for one home-screen function entry, with one field per column of
 * functions_table. FunctionDbDao copies it to and from rows, storing isUsing as is_use 1 or 0 and
 * number as area_number.
 */
package ue.ykx.home.bean;

public class FunctionBean {

	private String name;//功能名称
	private int imageRes;//图标
	/**
	 * Kept alongside imageRes, and both are written to and read back from the database
	 * independently.
	 */
	private String imageResString;//图标
	private String id;
	private boolean isUsing;//是否在主页功能区域展示
	private int number;//在主页显示的位置
	private String camp;//类别

	public String getCamp() {
		return camp;
	}

	public String getId() {
		return id;
	}

	public int getImageRes() {
		return imageRes;
	}

	public String getImageResString() {
		return imageResString;
	}

	public boolean getIsUsing() {
		return isUsing;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}

	public void setCamp(String camp) {
		this.camp = camp;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setImageResString(String imageResString) {
		this.imageResString = imageResString;
	}

	public void setIsUsing(boolean isUsing) {
		this.isUsing = isUsing;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
