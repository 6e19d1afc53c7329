/*
 * Checks that XpathJson.getInterviewBean turns a JSON array of course objects into InterviewBean
 * lists, taking numbers where strings are read and missing or empty fields. An empty body gives
 * null, and a body that is an object rather than an array throws JsonSyntaxException.
 */
package com.renraro.questionbank.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;
import com.renraro.version.bean.InterviewBean;

import java.util.ArrayList;

import org.junit.Test;

public class XpathJsonTest {

	@Test
	public void interviewBeansComeFromTheCourseList() {
		// The first object has a numeric id and price and the second string values with no imgurl
		// or teacher_name; both must parse.
		ArrayList<InterviewBean> beans = XpathJson.getInstance().getInterviewBean(
				"[{\"id\":12,\"imgurl\":\"http://m.courses.example/static/a.png\",\"video_title\":\"面试课\","
						+ "\"teacher_name\":\"王\",\"jieNum\":\"8\",\"duration\":\"95\",\"t_price\":99.5},"
						+ "{\"id\":\"13\",\"video_title\":\"笔试课\",\"jieNum\":\"0\",\"duration\":\"\",\"t_price\":\"10.00\"}]");
		assertEquals(2, beans.size());
		assertEquals("12", beans.get(0).getId());
		assertEquals("面试课", beans.get(0).getVideo_title());
		// The number 99.5 comes back as the string "99.5".
		assertEquals("99.5", beans.get(0).getT_price());
		assertEquals("http://m.courses.example/static/a.png", beans.get(0).getImgurl());
		assertEquals("", beans.get(1).getDuration());
		// An empty body yields null, not an empty list.
		assertNull(XpathJson.getInstance().getInterviewBean(""));
	}

	@Test(expected = JsonSyntaxException.class)
	public void aBodyThatIsNoListThrowsWhatTheCallersCatch() {
		XpathJson.getInstance().getInterviewBean("{\"list\":[]}");
	}
}
