/*
 * Plain holder for one group: an id, a group name and the list of strings shown as its rows, set
 * and read through accessors with no checks.
 */
package ue.ykx.model;

import java.util.List;

public class ChildEntity {
	private String id;
	private String groupName;
	// 每行的字符串列表
	private List<String> childNames;

	public List<String> getChildNames() {
		return childNames;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getId() {
		return id;
	}

	public void setChildNames(List<String> childNames) {
		this.childNames = childNames;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(String id) {
		this.id = id;
	}

}
