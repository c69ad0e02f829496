/*
 * Serializable plain holder of a user's id, name, avator and group.
 */
package com.zendetor.bean;

import java.io.Serializable;

public class User implements Serializable {
    public int id;
    public String name;
    public String avator;
    public int group_id;
    public String group_name;
}
