package com.jalmeza.midp.pleexmedia.data;

import de.belrovo.polish.io.Serializable;

/**
 * One line of a social network's wall: a count and what is counted, shown as "count name".
 */
public class WallElement implements Serializable {

	private String name;
	private int count;

	public WallElement(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
