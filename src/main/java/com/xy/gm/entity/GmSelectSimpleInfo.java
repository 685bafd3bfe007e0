/*
 * A plain serializable select-box entry of id, parentId and name, each with a getter and setter.
 */
package com.xy.gm.entity;

import java.io.Serializable;

/**
 * One entry of a GM tool select box: a server, or a country (parentId 0).
 */
public class GmSelectSimpleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int parentId;
	private String name;

	public GmSelectSimpleInfo() {
	}

	/**
	 * Leaves parentId at 0, so an entry built this way reads as a country.
	 */
	public GmSelectSimpleInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Sets all three fields; passing 0 for parentId gives the same result as the two-argument
	 * form.
	 */
	public GmSelectSimpleInfo(int id, int parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
