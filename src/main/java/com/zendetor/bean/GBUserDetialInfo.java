/*
 * Serializable user profile: identity and avatar, sex, power, signature, follower and followed
 * counts, whether the viewer follows the user, group, phone, and the login token and password.
 */
package com.zendetor.bean;

import java.io.Serializable;

public class GBUserDetialInfo implements Serializable {

	public int id;
	public String name;
	public String avator;
	public String openid;
	public int sex;
	public int power;
	public String signature; // 签名
	public int follower_count; // 关注他的人数
	public int followed_count; // 他关注的人数
	public boolean followed;
	public int group_id;
	public String group_name;
	public String phone;
	public String token;
	public String password;

	/**
	 * Prints every field except openid, in an order unrelated to declaration; phone, token and
	 * password are included.
	 */
	@Override
	public String toString() {
		return "GBUserDetialInfo{" +
				"avator='" + avator + '\'' +
				", followed=" + followed +
				", name='" + name + '\'' +
				", power=" + power +
				", followed_count=" + followed_count +
				", sex=" + sex +
				", group_name='" + group_name + '\'' +
				", phone='" + phone + '\'' +
				", token='" + token + '\'' +
				", signature='" + signature + '\'' +
				", follower_count=" + follower_count +
				", group_id=" + group_id +
				", password='" + password + '\'' +
				", id=" + id +
				'}';
	}
}
