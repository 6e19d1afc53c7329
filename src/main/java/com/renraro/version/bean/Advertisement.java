package com.renraro.version.bean;

/**
 * One banner of /port/ad/get_ad, filled by gson: its title, the page it opens and its image url.
 */
public class Advertisement {

	private String bannertitle;
	private String bannerurl;
	private String bannerimg;

	public String getBannertitle() {
		return bannertitle;
	}
	public String getBannerurl() {
		return bannerurl;
	}
	public String getBannerimg() {
		return bannerimg;
	}
}
