/*
 * Holds one string, which toString returns; it starts out empty.
 */
package com.ralvotia.realty.pulldownlist;

public class CustemObject {
	public String data = "";

	@Override
	public String toString() {
		return data;
	}
}
