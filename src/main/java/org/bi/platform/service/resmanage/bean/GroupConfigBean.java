/*
 * Mutable holder of three String fields with plain accessors; all start null, and nothing checks
 * or relates them.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 字段分组
 */
public class GroupConfigBean {

	private String groupId;
	private String groupName;
	private String dbId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
}
