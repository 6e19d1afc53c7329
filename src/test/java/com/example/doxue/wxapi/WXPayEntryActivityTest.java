/*
 * Builds the payment result screen twice: first with the default result and recharge id 100049,
 * then after WXAPIFactory.setPaid with 100050. Both screens must finish at once, and ApiServer
 * must get exactly one pay notice, for 100050 with uid 7 and pay type android_weixin.
 */
package com.example.doxue.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/** A cancelled (default) result posts nothing (notices go out in order); a paid one notifies pay_change; both close the screen. */
	@Test
	public void onlyPaidResultNotifiesServer() throws Exception {
		stubserver.ApiServer.start();
		stubserver.ApiServer.reset();
		prefs("100049");
		// Built and shown without being told the payment went through, the screen must already be
		// finishing.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
		prefs("100050");
		WXAPIFactory.setPaid();
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
		List<Map<String, Object>> notices = stubserver.ApiServer.payNotices();
		// The notice is posted in the background, so the loop polls up to 200 times 50 ms, about
		// ten seconds, idling the main looper between tries, and stops at the first non-empty
		// list.
		for (int i = 0; i < 200 && notices.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			notices = stubserver.ApiServer.payNotices();
		}
		assertEquals(1, notices.size());
		assertEquals("100050", notices.get(0).get("id"));
		assertEquals("7", notices.get(0).get("uid"));
		assertEquals("android_weixin", notices.get(0).get("pay_type"));
	}

	/**
	 * commit() stores the recharge id and uid synchronously, so they are in place before the next
	 * screen is built; the expected notice repeats both values.
	 */
	private static void prefs(String rechargeid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("DOUXUE", Context.MODE_PRIVATE).edit()
				.putString("rechargeid", rechargeid).putString("uid", "7").commit();
	}
}
