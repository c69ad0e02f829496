/*
 * A count plus an image string that starts empty rather than null.
 */
package com.zendetor.bean;

public class MessageInfo {

	public int count;
	public String image = "";
}
