/*
 * Holds app-wide string constants: HTTP method names, payment settings, server endpoints and local
 * storage paths. Most values are compile-time finals. DOWNLOADPATH, APP_CACHE and CACHE_PATH_APK
 * are mutable statics. SDCARD, CACHE_PATH and DOWNLOADPATH are computed from Environment once,
 * when the class first loads. APP_CACHE and CACHE_PATH_APK stay null until init is called, so init
 * must run before anything reads them.
 */
package com.renraro.cuplmba.utils;

import android.os.Environment;

public class Constants {

	// urls
	public static final String HTTPMETHOD_GET = "GET";
	public static final String HTTPMETHOD_POST = "POST";
	
	public static final String pid = "YOUR_ALIPAY_PARTNER_ID";
	public static final String user_account_zhifubao= "pay@learnsite.example";
	public static final String service_taskURL = "http://www.learnsite.example/classroom/Pay/alinu";
	public static final String service_taskURL01 = "http://m.learnsite.example/pay/notify_url";	//验证支付宝接口
	
	public static final String baseurl = "http://m.learnsite.example";
	/**
	 * Values ending in "?" stop where a query string begins, so parameters are appended directly.
	 * bookListURL already carries pagesize, so any further parameter follows an "&".
	 */
	public static final String bookBigListURL = "http://m.learnsite.example/port/video/get_album_list?";
	public static final String bookListURL = "http://m.learnsite.example/port/video/get_video_list?pagesize=10";
	public static final String change_infoURl = "http://m.learnsite.example/port/ucenter/set_info";
	public static final String code_price_url = "http://m.learnsite.example/port/video/verifyCode?";
	public static final String commit_my_commentURL = "http://m.learnsite.example/port/video/do_review_add";
	public static final String course_buiedURL = "http://m.learnsite.example/port/ucenter/get_myvideo_list?";
	public static final String course_commentURL = "http://m.learnsite.example/port/video/get_review_list?";
	public static final String course_detailURL = "http://m.learnsite.example/port/video/get_video_view?";
	public static final String course_detailURL01 = "http://m.learnsite.example/port/video/get_video_view";
	public static final String course_detailURL02 = "http://m.learnsite.example/port/video/get_video_view_all";
	public static final String dalibaoURL = "http://m.learnsite.example/port/video/get_album_list?";
	public static final String dalibao_xiangqing = "http://m.learnsite.example/port/video/get_album_info";
	public static final String feedbackURL = "http://m.learnsite.example/port/comment/do_feedback_add";
	public static final String firstPagePhotogalleryURL = "http://banner.edusite.example/index/getbanner";
	public static final String lastVersionNumber = "http://m.learnsite.example/port/comment/get_new_version";
	public static final String loginURL = "";
	/**
	 * The login, password and registration endpoints use https, while most other endpoints here
	 * use plain http.
	 */
	public static final String mainURL = "https://m.learnsite.example/port/passport/login";
	public static final String mediaPlayURL = "http://m.learnsite.example/port/video/get_video_watch?";
	public static final String messageCodeURL = "";
	/**
	 * This and register_phone end in "phone=", so the phone number is appended directly as that
	 * parameter's value.
	 */
	public static final String password_receive = "https://m.learnsite.example/port/passport/get_findpwd_verify?phone=";
	public static final String password_reset = "https://m.learnsite.example/port/passport/get_findpwd_pwdreset";
	public static final String registerURL = "";
	public static final String register_phone = "https://m.learnsite.example/port/passport/get_reg_verify?phone=";
	public static final String save_phonenumber = "https://m.learnsite.example/port/preuser/add";
	public static final String user_infoURL = "http://m.learnsite.example/port/ucenter/get_user_info?";
	
	public static final String create_buied_formURL =
			"http://m.learnsite.example/port/video/createOrder";
	public static final String order_channelURL =
			"http://m.learnsite.example/port/video/set_pay_result";
	
	// SD卡的主路径
	public static final String SDCARD = Environment
			.getExternalStorageDirectory().getPath();
	// 相机的默认储存路径
	public static final String CACHE_PATH = SDCARD + "/" + "DCIM" + "/"
			+ "Camera";
	
	/**
	 * Not the same as baseurl despite the near-identical name: it points at a different host.
	 */
	public static final String BASE_URL = "http://law.edusite.example";
	// 下载文件的地址
	public static String DOWNLOADPATH = SDCARD + "/" + "cuplmbacache/";
	public static final String PREFERENCE_KEY = "DOXUE";// 存储本地配置值的key

	/**
	 * Null until init runs. Reading it earlier yields null, and concatenating that null gives the
	 * literal text "null".
	 */
	public static String APP_CACHE;

	public static String CACHE_PATH_APK;

	/**
	 * Sets both cache fields together. For example, init("/data/cache") yields CACHE_PATH_APK
	 * "/data/cache/cuplmba/apk/". A later call replaces both values.
	 */
	public static void init(String cacheRoot) {
		APP_CACHE = cacheRoot;
		CACHE_PATH_APK = APP_CACHE + "/cuplmba/apk/";
	}	
}
