/*
 * Holds a string named updateSchool, an int id and a Sign level that is School, Province or Area.
 * The two-argument constructor sets only the string and the id, so sign stays null until setSign
 * is called.
 */
package com.gartetor.document;

public class UpdateSchDelInfo {
	private String updateSchool;
	private int id;
	
	private Sign sign;
	
	public UpdateSchDelInfo() {
	}
	
	public UpdateSchDelInfo(String updateSchool, int id) {
		this.updateSchool = updateSchool;
		this.id = id;
	}

	/**
	 * Each constant stores an int equal to its position, 0 to 2; there is no getter for it, so
	 * callers outside this file cannot read it.
	 */
	public static enum Sign {
		School(0), 
		Province(1), 
		Area(2);
		
		private int value;
		private Sign(int value) {
			this.value = value;
		}
	}
	
	public String getUpdateSchool() {
		return updateSchool;
	}
	public void setUpdateSchool(String updateSchool) {
		this.updateSchool = updateSchool;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Sign getSign() {
		return sign;
	}
	public void setSign(Sign sign) {
		this.sign = sign;
	}

}
