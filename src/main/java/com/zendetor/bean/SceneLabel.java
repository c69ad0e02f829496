/*
 * A label with integer picture position, level, build, type and layer, plus string name, name_en,
 * zip, scene and share.
 */
package com.zendetor.bean;

public class SceneLabel {

    public int id;
    public String name;
    public int pic_x;
    public int pic_y;
    public int level;
    public String zip;
    public String scene;
    public int build;
    public int type;
    public int layer;
    public String share;
    public String name_en;
    
    
}
