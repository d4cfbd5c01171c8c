package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * A vote option as sent in strOptionJson of News.addNews: {"name": ...}.
 */
public class NameHolder implements Serializable {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
