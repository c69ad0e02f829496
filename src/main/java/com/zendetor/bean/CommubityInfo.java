/*
 * Serializable community post: author and ids, text, type, favour and collect counts and flags,
 * image urls, a list of Comments with nested ChlidComments replies, an optional GameInfo in h5,
 * and a site with float latitude and longitude.
 */
package com.zendetor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommubityInfo implements Serializable {

	public int id;
	public int owner_id;
	public String content;
	public int type;
	public int favor_count;
	public int collect_count;
	/**
	 * Starts empty rather than null, so a post built without comments can still be iterated.
	 */
	public ArrayList<Comments> comments = new ArrayList<Comments>();
	public String[] urls;
	public boolean favored;
	public long time_now;
	public long time;
	public User user = new User();
	public int hot;
	public boolean followed;
	public boolean collected;
	public GameInfo h5;
	public float longitude;
	public String site;
	public float latitude;
	
	
	/**
	 * PictureInfo, ChlidComments and Comments are inner (non-static) classes, so each instance
	 * keeps a reference to an enclosing CommubityInfo, and serializing one also pulls in that
	 * outer post.
	 */
	public class PictureInfo implements Serializable {
	    public String small;
	    public String origin;
        public int width;
        public int height;
    }
	
	public class ChlidComments implements Serializable {
		
		public int id;
		public int owner_id;
		public User user = new User();
		public int comment_id;
		public String content;
		public long time;
	}
	
	public class Comments implements Serializable {
		
		public int id;
		public int owner_id;
		public User user = new User();
		public String content;
		public long time_now;
		public long time;
		public int comment_count;
		public int favor_count;
		public boolean favored;
		public int blog_id;
		public ArrayList<ChlidComments> comments = new ArrayList<ChlidComments>();
	}

}
