/*
 * Holds one row of a work log as five plain strings: name, id, replay, state and time. The
 * accessors only store and return them, with no checking or conversion.
 */
package com.ralvotia.realty.task;

/**
 * 工作日志的一行
 */
public class FoodModel {
	private String name;
	private String id;
	private String replay;
	private String state;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReplay() {
		return replay;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
