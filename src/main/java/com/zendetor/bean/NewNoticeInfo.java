/*
 * One notice: an integer id and its notice text, both public.
 */
package com.zendetor.bean;

public class NewNoticeInfo {

	public int id;
	public String notice;
}
