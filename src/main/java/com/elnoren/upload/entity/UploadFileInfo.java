/*
 * Serializable record of one file to upload. UploadService.addTask reads upid as the task id,
 * localPath as the file, and uploadUrl as both the target and the cookie source. It sends title,
 * autor, abstracts, fileType and md5 as form fields, with a null string becoming empty. owner,
 * completed and uploadTime are carried with the record but are not read by the upload service.
 */
package com.elnoren.upload.entity;

import java.io.Serializable;

/**
 * 一个上传文件：编号、标题、作者、简介、本地路径、类型(图书/有声读物)、上传地址和状态
 */
public class UploadFileInfo implements Serializable {

	/**
	 * A fixed version keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 上传类型：图书 */
	public static int bookType = 1;
	/** 上传类型：有声读物 */
	public static int audioType = 2;

	/**
	 * Becomes the task id in the upload manager; a second addTask with the same upid while a task
	 * is running only attaches listeners.
	 */
	private String upid;
	private String title;
	/**
	 * Sent under the form field name "author".
	 */
	private String autor;
	private String abstracts;
	private String localPath;
	/**
	 * Compared against bookType or audioType, and sent as the decimal string in the "fileType"
	 * form field.
	 */
	private int fileType;
	/**
	 * Used both as the upload target and as the URL whose cookies are attached to the request.
	 */
	private String uploadUrl;
	/**
	 * Sent under the form field name "crc".
	 */
	private String md5;
	private String owner;
	/** 0 上传中，1 上传完成，2 取消或出错 */
	private int completed;
	/**
	 * Stored as a long; nothing in this class fixes its unit.
	 */
	private long uploadTime;

	public String getUpid() {
		return upid;
	}

	public void setUpid(String upid) {
		this.upid = upid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}
}
