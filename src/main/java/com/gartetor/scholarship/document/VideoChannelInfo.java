/*
 * Holds the fields of one video channel entry as plain strings, set and read through paired
 * getters and setters with no validation or derived values.
 */
package com.gartetor.scholarship.document;

/**
 * 视频频道信息
 *
 */
public class VideoChannelInfo {

    /**
     * 作者
     */
    private String author;

    /**
     * 封面图片
     */
    private String cover;

    /**
     * 媒体id
     */
    private String dxid;

    /**
     * 插入时间
     */
    private String inserttime;

    /**
     * 搜索关键字
     */
    private String keyword;

    /**
     * 系列id
     */
    private String seriesId;

    /**
     * 视频系列名（系列下的某个视频）
     */
    private String videoName;

    /**
     * Every accessor reads or writes its field directly, so null and empty strings pass through
     * unchanged. inserttime is kept as text, so any parsing or date ordering is up to the caller.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDxid() {
        return dxid;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public String getInserttime() {
        return inserttime;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
}
