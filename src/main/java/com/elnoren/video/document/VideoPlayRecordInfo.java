/*
 * Carries one viewing record as plain fields with getters and setters and no logic: where the
 * series and episode stand in playback, and the names and cover used to show it. The two lengths
 * are plain ints whose unit is set by whoever fills them, and the episode is counted from zero as
 * noted on its field.
 */
package com.elnoren.video.document;

/**
 * 视频观看记录(play_record 表，及与 play_list 连接得到的课程名、集名、封面)
 */
public class VideoPlayRecordInfo {
	private String seriesId;// 课程系列id
	private int videoEpisode;// 集数(从0开始)
	private int playLength;// 已播放时长
	private int totlaLength;// 视频总长度
	private String name;// 课程名称
	private String videoName;// 本集名称
	private String videoCover;// 封面地址

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public int getVideoEpisode() {
		return videoEpisode;
	}

	public void setVideoEpisode(int videoEpisode) {
		this.videoEpisode = videoEpisode;
	}

	public int getPlayLength() {
		return playLength;
	}

	public void setPlayLength(int playLength) {
		this.playLength = playLength;
	}

	public int getTotlaLength() {
		return totlaLength;
	}

	public void setTotlaLength(int totlaLength) {
		this.totlaLength = totlaLength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	@Override
	public String toString() {
		return "seriesId=" + seriesId + ", videoEpisode=" + videoEpisode + ", playLength=" + playLength
				+ ", totlaLength=" + totlaLength;
	}
}
