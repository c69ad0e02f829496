/*
 * Detail data for one mark: title, action types, type, scene, id, text content, phone number, and
 * four ImageInfo entries, each holding an image url with its position and size.
 */
package com.zendetor.bean;

import java.util.Arrays;

public class MarkDetailInfo {

	public String title;
	public String[] action_type;
	public int type;
	public int scene;
	public int id;
	public String content;
	public String phone_num;
	public ImageInfo price;
	public ImageInfo time;
	public ImageInfo phone;
	public ImageInfo bottom_image;
	
	/**
	 * Inner (non-static) class, so each ImageInfo is tied to an enclosing MarkDetailInfo instance.
	 */
	public class ImageInfo {
	    public String url;
	    public int x;
	    public int y;
	    public int width;
	    public int hight;
		@Override public String toString() {
			return "ImageInfo{" +
					"url='" + url + '\'' +
					", x=" + x +
					", y=" + y +
					", width=" + width +
					", hight=" + hight +
					'}';
		}
	}

	/**
	 * Expands action_type with Arrays.toString and prints each ImageInfo through its own toString;
	 * scene is not printed.
	 */
	@Override
	public String toString() {
		return "MarkDetailInfo{" +
				"title='" + title + '\'' +
				", action_type=" + Arrays.toString(action_type) +
				", type=" + type +
				", id=" + id +
				", content='" + content + '\'' +
				", phone_num='" + phone_num + '\'' +
				", price=" + price +
				", time=" + time +
				", phone=" + phone +
				", bottom_image=" + bottom_image +
				'}';
	}
}
