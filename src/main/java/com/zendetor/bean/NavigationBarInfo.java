/*
 * One navigation entry: an id and a name, normal and _s image names plus en_ variants of both, and
 * a list of SubType children, each with an id, a title and an en_title.
 */
package com.zendetor.bean;

import java.util.List;

public class NavigationBarInfo {
	private int id;
	private String name;
	private String imageName;
	private String imageName_s;
    private String en_imageName;
    private String en_imageName_s;
	/**
	 * Null until setSub is called; setSub keeps the caller's list itself rather than a copy.
	 */
	private List<SubType> sub;

	public NavigationBarInfo() {
	}

	public String getEn_imageName() {
		return en_imageName;
	}

	public String getEn_imageName_s() {
		return en_imageName_s;
	}

	public int getId() {
		return id;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageName_s() {
		return imageName_s;
	}

	public String getName() {
		return name;
	}

	public List<SubType> getSub() {
		return sub;
	}

	public void setEn_imageName(String en_imageName) {
		this.en_imageName = en_imageName;
	}

	public void setEn_imageName_s(String en_imageName_s) {
		this.en_imageName_s = en_imageName_s;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageName_s(String imageName_s) {
		this.imageName_s = imageName_s;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSub(List<SubType> sub) {
		this.sub = sub;
	}

	/**
	 * The en_imageName fields are not printed, and each SubType in sub prints through the default
	 * Object toString, since SubType does not override it.
	 */
	@Override
	public String toString() {
		return "NavigationBarInfo{" +
				"id=" + id +
				", name='" + name + '\'' +
				", imageName='" + imageName + '\'' +
				", imageName_s='" + imageName_s + '\'' +
				", sub=" + sub +
				'}';
	}

    /**
     * Inner (non-static) class, so creating a SubType requires an enclosing NavigationBarInfo
     * instance.
     */
    public class SubType{
    	
    	private int id;
    	private String title;
    	private String en_title;
    	
    	
    	public String getEn_title() {
			return en_title;
		}
		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public void setEn_title(String en_title) {
			this.en_title = en_title;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
    	
    	
    }


}
