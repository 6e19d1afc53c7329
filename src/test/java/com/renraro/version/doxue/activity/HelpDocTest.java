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

/** HelpDoc and the menu popup of BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class HelpDocTest {

	@Test
	public void theMenuRowsLeadWhereTheMenuSays() {
		HelpDoc a = Robolectric.buildActivity(HelpDoc.class).setup().get();
		View anchor = a.getWindow().getDecorView();
		a.initPopupWindow(anchor);
		assertTrue(a.menuPopupWindow.isShowing());
		String opened = "";
		for (int row : new int[] {R.id.all_course_layout, R.id.user_register_layout, R.id.help_doc_layout}) {
			a.menuPopupWindow.getContentView().findViewById(row).performClick();
			opened += shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", "") + " ";
		}
		assertEquals("MainActivityViewPager RegisterActivity HelpDoc ", opened);
		a.initPopupWindow(anchor);
		assertFalse(a.menuPopupWindow.isShowing());
		a.goBack(null);
		assertTrue(a.isFinishing());
	}
}
