/*
 * Holds one recommended open-course video and makes it transferable as a Parcelable. Its fields
 * cover the college, lecturer and cover images, period, tags, source, summary, video id and name,
 * and an instructors string. writeToParcel and the Parcel constructor walk the same fifteen fields
 * in the same order, with the two ints at positions five and thirteen. Any change must be made in
 * both places.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenCourseRecommendInfo implements Parcelable {

	private String college;
	private String keyword;
	private String lecturer;
	private String lecturerCover;
	private int period;
	private String position;
	private String searchTag;
	private String sort;
	private String source;
	private String summary;
	private String videoBigCover;
	private String videoCover;
	/**
	 * A numeric id, unlike the string ids in the sibling classes, parcelled with writeInt.
	 */
	private int videoId;
	private String videoName;
	/**
	 * Last in the parcel sequence. A new field stays aligned only if it is added at the same
	 * position on both the read and the write side.
	 */
	private String instructors;

	/**
	 * Mirror of writeToParcel. Parcel has no field tags, so a readInt moved away from the period
	 * or videoId slot reads whatever data sits in that position instead.
	 */
	public OpenCourseRecommendInfo(Parcel in) {
		this.college = in.readString();
		this.keyword = in.readString();
		this.lecturer = in.readString();
		this.lecturerCover = in.readString();
		this.period = in.readInt();
		this.position = in.readString();
		this.searchTag = in.readString();
		this.sort = in.readString();
		this.source = in.readString();
		this.summary = in.readString();
		this.videoBigCover = in.readString();
		this.videoCover = in.readString();
		this.videoId = in.readInt();
		this.videoName = in.readString();
		this.instructors = in.readString();
	}

	public OpenCourseRecommendInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.college);
		dest.writeString(this.keyword);
		dest.writeString(this.lecturer);
		dest.writeString(this.lecturerCover);
		dest.writeInt(this.period);
		dest.writeString(this.position);
		dest.writeString(this.searchTag);
		dest.writeString(this.sort);
		dest.writeString(this.source);
		dest.writeString(this.summary);
		dest.writeString(this.videoBigCover);
		dest.writeString(this.videoCover);
		dest.writeInt(this.videoId);
		dest.writeString(this.videoName);
		dest.writeString(this.instructors);
	}

	public static final Creator<OpenCourseRecommendInfo> CREATOR = new Creator<OpenCourseRecommendInfo>() {

		public OpenCourseRecommendInfo[] newArray(int size) {
			return new OpenCourseRecommendInfo[size];
		}

		public OpenCourseRecommendInfo createFromParcel(Parcel source) {
			return new OpenCourseRecommendInfo(source);
		}
	};

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getLecturerCover() {
		return lecturerCover;
	}

	public void setLecturerCover(String lecturerCover) {
		this.lecturerCover = lecturerCover;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Accessor casing differs from the field, exposing searchTag as Searchtag. The same pattern
	 * repeats for videoBigCover, videoCover, videoId and videoName below.
	 */
	public String getSearchtag() {
		return searchTag;
	}

	public void setSearchtag(String searchtag) {
		this.searchTag = searchtag;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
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

	public String getVideobigcover() {
		return videoBigCover;
	}

	public void setVideobigcover(String videobigcover) {
		this.videoBigCover = videobigcover;
	}

	public String getVideocover() {
		return videoCover;
	}

	public void setVideocover(String videocover) {
		this.videoCover = videocover;
	}

	public int getVideoid() {
		return videoId;
	}

	public void setVideoid(int videoid) {
		this.videoId = videoid;
	}

	public String getVideoname() {
		return videoName;
	}

	public void setVideoname(String videoname) {
		this.videoName = videoname;
	}

	/**
	 * Alias for college: setCataName("X") followed by getCollege() returns "X". Parcelling writes
	 * the value once, in the college slot.
	 */
	public String getCataName() {
		return college;
	}

	public void setCataName(String cataName) {
		this.college = cataName;
	}

	public String getInstructors() {
		return instructors;
	}

	public void setInstructors(String instructors) {
		this.instructors = instructors;
	}

}
