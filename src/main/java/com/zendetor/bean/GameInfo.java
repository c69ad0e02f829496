/*
 * Serializable description of a linked game: title, content, url, group name, icon and id.
 */
package com.zendetor.bean;

import java.io.Serializable;

public class GameInfo implements Serializable {
    public String content;
    public String title;
    public String url;
    public String group_name;
    public String icon;
    public int id;

}
