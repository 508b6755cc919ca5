/*
 * Serializable play-list entry for one episode. It carries identity, names, cover and video
 * locations, stream URL, popularity text and playback position. It converts to and from
 * SSVideoLocalVideoBean by copying the same twelve fields each way. A round trip play to local to
 * play keeps those fields and resets the category name, m3u8 URL, counts, scores, playback state
 * and type to their defaults. Equality is not overridden, so two beans compare by identity.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 播放列表中的一集视频(与 play_list 表的列对应)
 */
public class SSVideoPlayListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Copied to SSVideoLocalVideoBean.videoId, which that class uses alone for equality.
	 */
	private String strVideoId;// 视频id
	private String strVideoName;// 视频(系列)名称
	private String strVideoFileName;// 本集名称/本地文件名
	private String strSeriesId;// 系列id
	private String strSpeaker;// 主讲人
	private String strCateId;// 学科id
	/**
	 * Set here but not read anywhere in this class, and not carried to SSVideoLocalVideoBean.
	 */
	private String strCateName;// 学科名称
	private String strCoverName;// 封面文件名
	private String strRemoteCoverUrl;// 远程封面地址
	private String strVideoRemoteUrl;// 远程视频地址
	private String strVideoLocalPath;// 本地视频路径
	/**
	 * Not copied by either conversion constructor.
	 */
	private String strM3u8Url;// m3u8地址
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String strPlayTimes;// 播放次数/时长
	private String strScore;// 评分
	private String strScoreCount;// 评分人数
	private String strAbstract;// 简介
	/** 0本地，1在线，2系统外 */
	private Integer nVideoType = 0;
	/**
	 * The playback fields start at 0 and are not set by the conversion constructor.
	 */
	private int nCurrentPlay;// 当前播放的集数
	private int nCurrentPlayTime;// 当前播放的进度
	private int lastPlay;// 播放到的最大集数
	private int totalCount;// 总集数
	private int moduleId;// 模块id

	public SSVideoPlayListBean() {
	}

	/**
	 * The counterpart of SSVideoLocalVideoBean's constructor: the local bean's fileName fills
	 * strVideoFileName and its remoteFileUrl fills strVideoRemoteUrl.
	 */
	public SSVideoPlayListBean(SSVideoLocalVideoBean localVideo) {
		strVideoId = localVideo.getVideoId();
		strVideoName = localVideo.getVideoName();
		strVideoFileName = localVideo.getFileName();
		strSeriesId = localVideo.getSeriesId();
		strSpeaker = localVideo.getSpeaker();
		strCateId = localVideo.getCateId();
		strCoverName = localVideo.getCoverName();
		strRemoteCoverUrl = localVideo.getRemoteCoverUrl();
		strVideoRemoteUrl = localVideo.getRemoteFileUrl();
		strVideoLocalPath = localVideo.getLocalPath();
		strAbstract = localVideo.getAbstracts();
		// moduleId is the only int copied; every other copied value is a String reference.
		moduleId = localVideo.getModuleId();
	}

	public String getStrVideoId() {
		return strVideoId;
	}

	public void setStrVideoId(String strVideoId) {
		this.strVideoId = strVideoId;
	}

	public String getStrVideoName() {
		return strVideoName;
	}

	public void setStrVideoName(String strVideoName) {
		this.strVideoName = strVideoName;
	}

	public String getStrVideoFileName() {
		return strVideoFileName;
	}

	public void setStrVideoFileName(String strVideoFileName) {
		this.strVideoFileName = strVideoFileName;
	}

	public String getStrSeriesId() {
		return strSeriesId;
	}

	public void setStrSeriesId(String strSeriesId) {
		this.strSeriesId = strSeriesId;
	}

	public String getStrSpeaker() {
		return strSpeaker;
	}

	public void setStrSpeaker(String strSpeaker) {
		this.strSpeaker = strSpeaker;
	}

	public String getStrCateId() {
		return strCateId;
	}

	public void setStrCateId(String strCateId) {
		this.strCateId = strCateId;
	}

	public void setStrCateName(String strCateName) {
		this.strCateName = strCateName;
	}

	public String getStrCoverName() {
		return strCoverName;
	}

	public void setStrCoverName(String strCoverName) {
		this.strCoverName = strCoverName;
	}

	public String getStrRemoteCoverUrl() {
		return strRemoteCoverUrl;
	}

	public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
		this.strRemoteCoverUrl = strRemoteCoverUrl;
	}

	public String getStrVideoRemoteUrl() {
		return strVideoRemoteUrl;
	}

	public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
		this.strVideoRemoteUrl = strVideoRemoteUrl;
	}

	public String getStrVideoLocalPath() {
		return strVideoLocalPath;
	}

	public void setStrVideoLocalPath(String strVideoLocalPath) {
		this.strVideoLocalPath = strVideoLocalPath;
	}

	public String getStrM3u8Url() {
		return strM3u8Url;
	}

	public void setStrM3u8Url(String strM3u8Url) {
		this.strM3u8Url = strM3u8Url;
	}

	public String getStrPlayTimes() {
		return strPlayTimes;
	}

	public void setStrPlayTimes(String strPlayTimes) {
		this.strPlayTimes = strPlayTimes;
	}

	public String getStrScore() {
		return strScore;
	}

	public void setStrScore(String strScore) {
		this.strScore = strScore;
	}

	public String getStrScoreCount() {
		return strScoreCount;
	}

	public void setStrScoreCount(String strScoreCount) {
		this.strScoreCount = strScoreCount;
	}

	public String getStrAbstract() {
		return strAbstract;
	}

	public void setStrAbstract(String strAbstract) {
		this.strAbstract = strAbstract;
	}

	/**
	 * Starts at 0 and the setter takes an int, so this Integer is not null unless something
	 * outside these methods assigns it.
	 */
	public Integer getnVideoType() {
		return nVideoType;
	}

	public void setnVideoType(int nVideoType) {
		this.nVideoType = nVideoType;
	}

	/**
	 * Defaults to 0 on a fresh bean or one built from a local video.
	 */
	public int getnCurrentPlay() {
		return nCurrentPlay;
	}

	public void setnCurrentPlay(int nCurrentPlay) {
		this.nCurrentPlay = nCurrentPlay;
	}

	public int getnCurrentPlayTime() {
		return nCurrentPlayTime;
	}

	public void setnCurrentPlayTime(int nCurrentPlayTime) {
		this.nCurrentPlayTime = nCurrentPlayTime;
	}

	/**
	 * Held apart from nCurrentPlay; nothing in this class keeps the two in step.
	 */
	public int getLastPlay() {
		return lastPlay;
	}

	public void setLastPlay(int lastPlay) {
		this.lastPlay = lastPlay;
	}

	/**
	 * Stays 0 unless a caller sets it.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
}
