/*
 * Serializable wrapper around a single list of GroupMember objects, stored and returned by
 * reference with no copy and no null check.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class GroupMemberList implements Serializable {

	private static final long serialVersionUID = -6368541425368628634L;

	private List<GroupMember> listGroupMember;

	public List<GroupMember> getListGroupMember() {
		return listGroupMember;
	}

	public void setListGroupMember(List<GroupMember> listGroupMember) {
		this.listGroupMember = listGroupMember;
	}

}
