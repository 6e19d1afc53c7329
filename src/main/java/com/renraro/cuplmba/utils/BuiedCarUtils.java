package com.renraro.cuplmba.utils;

/**
 * One cart row: image url, title, price and course id ("id1,id2,..." for a bundle).
 */
public class BuiedCarUtils {
	private String imgurl;
	private String title;
	private String price;
	private String vid;

	public BuiedCarUtils(String imgurl, String title, String price, String vid) {
		this.imgurl = imgurl;
		this.title = title;
		this.price = price;
		this.vid = vid;
	}
	public String getData01() {
		return imgurl;
	}
	public String getData02() {
		return title;
	}
	public String getData03() {
		return price;
	}
	public String getData04() {
		return vid;
	}
}
