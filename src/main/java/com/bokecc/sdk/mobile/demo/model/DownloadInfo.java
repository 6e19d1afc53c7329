/*
 * Holds one queued lesson. Its id, title, free flag, owner, image url and course title are fixed
 * at construction, while status and percent progress change as it downloads. getTitle and
 * getVideo_title return the same field. getStatusInfo turns the status into a display label.
 */
package com.bokecc.sdk.mobile.demo.model;

/**
 * One lesson to download for one user. The title is the lesson's title, which also names its file
 * <external storage>/CCDownload/<title>.mp4.
 */
public class DownloadInfo {
	/**
	 * Status codes, stored as ints in the saved JSON; getStatusInfo shows the finished label for
	 * FINISH and for any value other than the first three.
	 */
	public static final int WAIT = 100;
	public static final int DOWNLOAD = 200;
	public static final int ERROR = 300;
	public static final int FINISH = 400;

	private String videoId;
	private String title;
	private String isfree;
	private String user;
	private String imageurl;
	private String coursetitle;
	private int status;
	/**
	 * Percent from 0 to 100; getProgressText appends the percent sign.
	 */
	private int progress;

	public DownloadInfo(String videoId, String title, String isfree, String user, String imageurl,
			String coursetitle, int status, int progress) {
		this.videoId = videoId;
		this.title = title;
		this.isfree = isfree;
		this.user = user;
		this.imageurl = imageurl;
		this.coursetitle = coursetitle;
		this.status = status;
		this.progress = progress;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getVideo_title() {
		return title;
	}

	public String getIsfree() {
		return isfree;
	}

	public String getUser() {
		return user;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getCoursetitle() {
		return coursetitle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progress + "%";
	}

	public String getStatusInfo() {
		switch (status) {
		case WAIT:
			return "等待下载";
		case DOWNLOAD:
			return "正在下载";
		case ERROR:
			return "下载失败";
		default:
			return "下载完成";
		}
	}
}
