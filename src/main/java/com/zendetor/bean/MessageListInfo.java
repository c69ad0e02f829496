/*
 * Serializable message between two users, with its text, two times and an attached CommubityInfo
 * post.
 */
package com.zendetor.bean;

import java.io.Serializable;

public class MessageListInfo implements Serializable{

	public int id;
	public GBUserDetialInfo owner;
	public GBUserDetialInfo to;
	public String message;
	public long time_now;
	public long time;
	public CommubityInfo blog;
	
}
