/*
 * A plain bean with id, name and time. The int constructor sets the name to "bean" plus the id and
 * sets the time to now; the no-arg constructor does the same with id 0.
 */
package jif.jedis;

import java.util.Date;

/**
 * Bean stored as JSON by DemoUsage.
 */
public class TestBean {
	private int id;
	private String name;
	private Date time;

	public TestBean() {
		this(0);
	}

	public TestBean(int id) {
		this.id = id;
		this.name = "bean" + id;
		this.time = new Date();
	}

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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "TestBean[id=" + id + ",name=" + name + ",time=" + time + "]";
	}
}
