/*
 * Stores a name, value and type string, each null until its setter runs; the class offers setters
 * only, so nothing here reads the values back.
 */
package com.mm313.ccit.mmwlan.config;

public final class ConfigHolder {
	private String name = null;
	private String value = null;
	private String type = null;
	
	public final void setName(String name){
		this.name = name;
	}
	public final void setValue(String value){
		this.value = value;
	}
	public final void setType(String type){
		this.type = type;
	}

}
