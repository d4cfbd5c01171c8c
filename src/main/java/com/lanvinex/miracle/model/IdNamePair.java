package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * A name with an int id; list dialogs use the id as the row's text color.
 */
public class IdNamePair implements Serializable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
