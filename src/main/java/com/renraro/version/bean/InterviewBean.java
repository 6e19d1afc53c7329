/*
 * A plain holder for one course entry's string fields, filled by JSON parsing and read by the list
 * adapters and click handlers.
 */
package com.renraro.version.bean;

public class InterviewBean {

	private String id;
	private String video_title;
	private String t_price;
	private String jieNum;
	/**
	 * An empty duration makes AllCourseFragment open CourseWritenDetail instead of CourseInfo.
	 */
	private String duration;
	private String imgurl;
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getJieNum() {
		return jieNum;
	}
	public void setJieNum(String jieNum) {
		this.jieNum = jieNum;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getVideo_title() {
		return video_title;
	}
	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}
	public String getT_price() {
		return t_price;
	}
	public void setT_price(String t_price) {
		this.t_price = t_price;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
