/*
 * Holds an id, an integer icon, a name, an attribution and a description.
 */
package com.zendetor.bean;

public class Scienc {

    public int id;
    public int icon;
    public String scienc_name;
    public String attribution;
    public String description;
}
