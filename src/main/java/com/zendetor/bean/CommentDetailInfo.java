/*
 * Serializable comment thread: one top-level comment with its author, text, times and favour
 * state, plus a list of DetailComment replies that each name a user and an owner.
 */
package com.zendetor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentDetailInfo implements Serializable{

    public int id;
    public int blog_id;
    public int owner_id;
    /**
     * Starts as an empty User rather than null, so reading user fields on a fresh object is safe.
     */
    public User user = new User();
    public String content;
    public long time_now;
    public long time;
    public int comment_count;
    public int favor_count;
    public boolean favored;
    public ArrayList<DetailComment> comments = new ArrayList<CommentDetailInfo.DetailComment>();
    
    /**
     * Inner (non-static) class, so each reply keeps a reference to an enclosing CommentDetailInfo,
     * and serializing a reply serializes that outer object too.
     */
    public class DetailComment implements Serializable{
        public int id;
        public User user = new User();
        public int comment_id;
        public User owner = new User();
        public String content;
        public long time_now;
        public long time;
        public int favor_count;
        public boolean favored;
    }
    

}
