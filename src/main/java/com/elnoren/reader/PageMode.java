/*
 * Plain data holder for one reading-mode entry. It keeps resource IDs for its text and for its
 * icon in normal, night, selected and selected-night variants, plus an int read-info state.
 * PageModeAdapter reads only the text and icon IDs when it binds list rows.
 */
package com.elnoren.reader;

/**
 * 
* @className PageMode.java
* @description:阅读模式实体类
 */
public class PageMode {

	private int iconId;
	private int textId;
	private int nightIconId;
	private int selIconId;
	private int selNightIconId;
	private int readInfoState;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public int getNightIconId() {
		return nightIconId;
	}

	public void setNightIconId(int nightIconId) {
		this.nightIconId = nightIconId;
	}

	public int getSelIconId() {
		return selIconId;
	}

	public void setSelIconId(int selIconId) {
		this.selIconId = selIconId;
	}

	public int getSelNightIconId() {
		return selNightIconId;
	}

	public void setSelNightIconId(int selNightIconId) {
		this.selNightIconId = selNightIconId;
	}

	public int getReadInfoState() {
		return readInfoState;
	}

	public void setReadInfoState(int readInfoState) {
		this.readInfoState = readInfoState;
	}

}
