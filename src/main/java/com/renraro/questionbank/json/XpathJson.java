/*
 * Turns JSON text into a User, a list of Advertisement or a list of InterviewBean by handing it to
 * JsonUtils.fromJson, all through one lazily created shared instance. The list methods pass a Gson
 * TypeToken so the full generic type is known at run time despite erasure.
 */
package com.renraro.questionbank.json;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renraro.version.bean.Advertisement;
import com.renraro.version.bean.InterviewBean;
import com.renraro.version.bean.User;

import java.util.ArrayList;

public class XpathJson {

	private static XpathJson mXpathJsonInstance = null;
	
	private XpathJson() {
		
	}
	
	/**
	 * Synchronized so that threads calling this for the first time at the same moment still end up
	 * sharing a single instance.
	 */
	public static synchronized XpathJson getInstance() {
		if (mXpathJsonInstance == null) {
			mXpathJsonInstance = new XpathJson();
		}
		return mXpathJsonInstance;
	}
	
	public User getUserInfo(String inputJson) throws JsonParseException, JsonSyntaxException {
		return JsonUtils.fromJson(inputJson, User.class);
	}
	
	public ArrayList<Advertisement> getAdvertisement(String inputJson) throws JsonParseException, JsonSyntaxException {
		return JsonUtils.fromJson(inputJson, new TypeToken<ArrayList<Advertisement>>() {
		});
	}
	
	public ArrayList<InterviewBean> getInterviewBean(String inputJson) throws JsonParseException, JsonSyntaxException {
		return JsonUtils.fromJson(inputJson, new TypeToken<ArrayList<InterviewBean>>() {
		});
	}
	
}
