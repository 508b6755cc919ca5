/*
 * Serializable holder of one course series: ids, title, speaker details, category and subject,
 * keywords, covers, institution, rating and play counts, and the abstract. It has no logic. Every
 * field is a String, so numeric values such as score, score count and play times stay as text and
 * any parsing falls to the reader. Being Serializable with a fixed serialVersionUID lets a series
 * pass between components in an Intent extra while its field layout stays compatible.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 视频课程系列信息
 */
public class VideoSeriesInfo implements Serializable {
	/**
	 * Fixed so that a serialized copy still reads back after the class is rebuilt, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String serid;// 系列id
	private String title;// 标题
	private String keySpeaker;// 主讲人
	private String speakerPosition;// 主讲人职位
	private String speakerPhoto;// 主讲人头像
	private String speakerIntroduction;// 主讲人简介
	private String cateId;// 学科id
	private String keywords;// 关键词
	private String searchtag;// 搜索标签
	private String source;// 来源
	private String cover;// 封面
	private String coverLarge;// 大封面
	private String institution;// 机构
	/**
	 * Held as text exactly as supplied, so an empty or non-numeric score is kept as is rather than
	 * turned into 0.
	 */
	private String score;// 评分
	private String scoreCount;// 评分人数
	private String subject;// 学科名称
	private String playtimes;// 播放次数
	/** 简介 */
	public String abstracts;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeySpeaker() {
		return keySpeaker;
	}

	public void setKeySpeaker(String keySpeaker) {
		this.keySpeaker = keySpeaker;
	}

	public String getSpeakerPosition() {
		return speakerPosition;
	}

	public void setSpeakerPosition(String speakerPosition) {
		this.speakerPosition = speakerPosition;
	}

	public String getSpeakerPhoto() {
		return speakerPhoto;
	}

	public void setSpeakerPhoto(String speakerPhoto) {
		this.speakerPhoto = speakerPhoto;
	}

	public String getSpeakerIntroduction() {
		return speakerIntroduction;
	}

	public void setSpeakerIntroduction(String speakerIntroduction) {
		this.speakerIntroduction = speakerIntroduction;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getSearchtag() {
		return searchtag;
	}

	public void setSearchtag(String searchtag) {
		this.searchtag = searchtag;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCoverLarge(String coverLarge) {
		this.coverLarge = coverLarge;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPlaytimes(String playtimes) {
		this.playtimes = playtimes;
	}

	/**
	 * The abstract can be read and written either through this getter and setter or directly
	 * through the public field; both reach the same value and neither path checks it.
	 */
	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
}
