/*
 * Opens IntroduceLibao, taps its menu button and clicks each of the three popup rows in turn,
 * collecting the short name of each screen started; a second tap on the button must close the
 * popup. The HelpDoc intent from the last row is then used to build HelpDoc, whose goBack must
 * finish it.
 */
package com.renraro.version.doxue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.doxue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** HelpDoc, reached through the menu button of IntroduceLibao (the popup of BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class HelpDocTest {

	@Test
	public void theMenuButtonOpensThePopupWhoseRowsLeadWhereTheMenuSays() {
		ApiServer.start();
		IntroduceLibao libao = Robolectric.buildActivity(IntroduceLibao.class).setup().get();
		View button = libao.findViewById(R.id.image_menu);
		button.performClick();
		assertTrue(libao.menuPopupWindow.isShowing());
		String opened = "";
		for (int row : new int[] {R.id.all_course_layout, R.id.user_register_layout, R.id.help_doc_layout}) {
			libao.menuPopupWindow.getContentView().findViewById(row).performClick();
			// peek returns the most recent intent without removing it, so each pass sees the row
			// just clicked; the regex drops everything up to the last dot, ".activity.HelpDoc"
			// becoming "HelpDoc".
			opened += shadowOf(libao).peekNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", "") + " ";
		}
		assertEquals("MainActivityViewPager RegisterActivity HelpDoc ", opened);
		button.performClick();
		assertFalse(libao.menuPopupWindow.isShowing());
		// The intents stay queued, and the one taken here is the HelpDoc intent of the last row
		// clicked.
		HelpDoc a = Robolectric.buildActivity(HelpDoc.class, shadowOf(libao).getNextStartedActivity()).setup().get();
		a.goBack(null);
		assertTrue(a.isFinishing());
	}
}
