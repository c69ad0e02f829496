/*
 * Holds a key together with its cn_name and en_name strings.
 */
package com.zendetor.bean;

public class LanguageInfo {
	public String key;
	public String cn_name;
	public String en_name;
	
	
	public LanguageInfo() {
		super();
	}
	
	

}
