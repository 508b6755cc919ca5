/*
 * Holds one micro-video record (author, cover, counts, timestamp, names, id) and lets it pass
 * between Android components as a Parcelable. writeToParcel flattens the fifteen fields in a fixed
 * sequence. The Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence. The two lists must stay aligned field for field and type for type, or every later
 * value is read from the wrong slot. An instance can also be built with the no-argument
 * constructor and filled through the setters.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroVideoInfo implements Parcelable {

	private String author;// 作者
	/**
	 * Second in the parcel sequence, even though its accessors sit at the end of the class.
	 */
	private String authorIntroductor;
	private String iphoneAddr;// 文件名
	private String keyword;// 关键字
	private String cover;// 封面
	private int downloadTimes;// 下载次数
	private long inserttime;// 时间
	private String longer;// 时长
	private String path;// 二级路径
	private String source;
	private String summary;// 摘要
	private int playtimes;// 播放次数
	private String videoName;// 微视频名称
	private String unit;
	private String videodxid;// 微视频id

	/**
	 * Reads in exactly writeToParcel's order: five strings, then an int and a long, then four
	 * strings, an int and three strings. Adding a field here without the matching write shifts
	 * every later read.
	 */
	public MicroVideoInfo(Parcel in) {
		this.author = in.readString();
		this.authorIntroductor = in.readString();
		this.iphoneAddr = in.readString();
		this.keyword = in.readString();
		this.cover = in.readString();
		this.downloadTimes = in.readInt();
		this.inserttime = in.readLong();
		this.longer = in.readString();
		this.path = in.readString();
		this.source = in.readString();
		this.summary = in.readString();
		this.playtimes = in.readInt();
		this.videoName = in.readString();
		this.unit = in.readString();
		this.videodxid = in.readString();
	}

	public MicroVideoInfo() {
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString accepts null and readString returns null for it, so unset text fields survive
	 * the round trip as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.author);
		dest.writeString(this.authorIntroductor);
		dest.writeString(this.iphoneAddr);
		dest.writeString(this.keyword);
		dest.writeString(this.cover);
		dest.writeInt(this.downloadTimes);
		dest.writeLong(this.inserttime);
		dest.writeString(this.longer);
		dest.writeString(this.path);
		dest.writeString(this.source);
		dest.writeString(this.summary);
		dest.writeInt(this.playtimes);
		dest.writeString(this.videoName);
		dest.writeString(this.unit);
		dest.writeString(this.videodxid);
	}

	/**
	 * Static field the Parcelable framework looks up to rebuild instances. createFromParcel
	 * delegates to the Parcel constructor, and newArray allocates an array of the requested size
	 * with all entries null.
	 */
	public static final Creator<MicroVideoInfo> CREATOR = new Creator<MicroVideoInfo>() {

		public MicroVideoInfo[] newArray(int size) {
			return new MicroVideoInfo[size];
		}

		public MicroVideoInfo createFromParcel(Parcel source) {
			return new MicroVideoInfo(source);
		}
	};

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIphoneAddr() {
		return iphoneAddr;
	}

	public void setIphoneAddr(String iphoneAddr) {
		this.iphoneAddr = iphoneAddr;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public String getLonger() {
		return longer;
	}

	public void setLonger(String longer) {
		this.longer = longer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPlaytimes() {
		return playtimes;
	}

	public void setPlaytimes(int playtimes) {
		this.playtimes = playtimes;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getVideodxid() {
		return videodxid;
	}

	public void setVideodxid(String videodxid) {
		this.videodxid = videodxid;
	}

	public String getAuthorIntroductor() {
		return authorIntroductor;
	}

	public void setAuthorIntroductor(String authorIntroductor) {
		this.authorIntroductor = authorIntroductor;
	}

}
