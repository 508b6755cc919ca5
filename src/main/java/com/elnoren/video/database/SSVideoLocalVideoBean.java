/*
 * Serializable record of a downloaded video. It can be built from a play-list item, in which case
 * its download fields stay null. Two instances are equal when they share a non-null videoId, so
 * collections treat beans for the same video as one.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 下载到本地的视频(与 local_video 表的列对应)
 */
public class SSVideoLocalVideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String seriesId;
	private String videoId;
	private String videoName;
	private String speaker;
	private String cateId;
	private String coverName;
	private String fileName;
	private String localPath;
	private String remoteCoverUrl;
	private String remoteFileUrl;
	private String abstracts;
	/**
	 * Copied to and from the play-list bean along with the ids.
	 */
	private int moduleId;
	/** -1未下载，0下载完成，1下载中，2暂停，3等待 */
	private Integer downloadStatus;
	/**
	 * Kept as an Integer, so it is null until its setter runs; the int setter never stores null.
	 */
	private Integer downloadProgress;
	/**
	 * Also an Integer, holding an int-sized length.
	 */
	private Integer fileLength;

	public SSVideoLocalVideoBean() {
	}

	/**
	 * Copies twelve fields: ids, names, cover and file names, local path, both URLs, the abstract
	 * and moduleId. Category name, m3u8 URL, playback state and all download fields are not
	 * copied.
	 */
	public SSVideoLocalVideoBean(SSVideoPlayListBean playListBean) {
		seriesId = playListBean.getStrSeriesId();
		videoId = playListBean.getStrVideoId();
		videoName = playListBean.getStrVideoName();
		speaker = playListBean.getStrSpeaker();
		cateId = playListBean.getStrCateId();
		coverName = playListBean.getStrCoverName();
		// The file name is taken from strVideoFileName, and the local path from strVideoLocalPath.
		fileName = playListBean.getStrVideoFileName();
		localPath = playListBean.getStrVideoLocalPath();
		remoteCoverUrl = playListBean.getStrRemoteCoverUrl();
		remoteFileUrl = playListBean.getStrVideoRemoteUrl();
		abstracts = playListBean.getStrAbstract();
		moduleId = playListBean.getModuleId();
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRemoteCoverUrl() {
		return remoteCoverUrl;
	}

	public void setRemoteCoverUrl(String remoteCoverUrl) {
		this.remoteCoverUrl = remoteCoverUrl;
	}

	public String getRemoteFileUrl() {
		return remoteFileUrl;
	}

	public void setRemoteFileUrl(String remoteFileUrl) {
		this.remoteFileUrl = remoteFileUrl;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * Returns null until setDownloadStatus is called; unboxing that null into an int throws.
	 */
	public Integer getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public Integer getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public Integer getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	/** 同一个视频id即为同一个本地视频(下载管理中按视频记录选中项) */
	@Override
	public boolean equals(Object o) {
		// The same object is always equal to itself, even when its videoId is null.
		if (this == o) {
			return true;
		}
		// A null videoId on this side is never equal to another object, and a null on the other
		// side fails the equals call, so the check is symmetric.
		if (!(o instanceof SSVideoLocalVideoBean) || videoId == null) {
			return false;
		}
		return videoId.equals(((SSVideoLocalVideoBean) o).videoId);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals.
		return videoId == null ? 0 : videoId.hashCode();
	}
}
