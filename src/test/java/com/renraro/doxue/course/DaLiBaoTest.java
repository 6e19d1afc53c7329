/*
 * Tests the DaLiBao package page for vid 1 with uid 7 logged in. It checks the three courses, the
 * title and the total, and a refresh and a load-more that must not duplicate courses. It also
 * checks the single cart row that quick_buy writes for the whole package.
 */
package com.renraro.doxue.course;

import static com.renraro.version.doxue.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.example.doxue.R;
import com.renraro.doxue.personalcenter.BuiedCar;
import com.renraro.doxue.sql.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaLiBaoTest {
	@Test
	public void showsThePackageAndBuysItAfterARefresh() throws Exception {
		Support.server("7");
		final DaLiBao a = Robolectric.buildActivity(DaLiBao.class, new Intent().putExtra("vid", "1")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.dalibao_listview);
		// firstPageAdapterUtils reaching three marks the end of the first load.
		waitFor(() -> a.firstPageAdapterUtils.size() == 3);
		assertEquals("考研英语大礼包", ((TextView) a.findViewById(R.id.book_title)).getText().toString());
		assertEquals("￥199.00", ((TextView) a.findViewById(R.id.all_money)).getText().toString());
		// The refresh is awaited by the list getting a new adapter object; after it, the size must
		// still be three, not six.
		final Object before = list.getAdapter();
		a.onRefresh();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(3, a.firstPageAdapterUtils.size());
		assertEquals("考研英语写作突破", a.firstPageAdapterUtils.get(1).getData02());
		a.findViewById(R.id.quick_buy).performClick();
		assertEquals(BuiedCar.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Cursor c = new DBHelper(a).queryBuied();
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("考研英语大礼包", c.getString(c.getColumnIndex("title")));
		assertEquals("199.00", c.getString(c.getColumnIndex("price")));
		// The package goes in as one cart row, holding the package title, its total and the course
		// ids joined by commas.
		assertEquals("11,12,14", c.getString(c.getColumnIndex("vid")));
	}

	@Test
	public void loadMoreAddsNoCourseTwiceToListOrCart() throws Exception {
		Support.server("7");
		final DaLiBao a = Robolectric.buildActivity(DaLiBao.class, new Intent().putExtra("vid", "1")).setup().get();
		waitFor(() -> a.firstPageAdapterUtils.size() == 3);
		final Object before = a.firstPageAdapterUtils_add;
		a.onLoad(); // as the list calls it at its end (an album of 10 courses or more)
		// onLoad marks its end by replacing firstPageAdapterUtils_add with a new object.
		waitFor(() -> a.firstPageAdapterUtils_add != before);
		// The package has fewer than ten courses, so the extra page adds nothing to the list, and
		// the cart row's ids stay 11,12,14.
		assertEquals(3, a.firstPageAdapterUtils.size());
		a.findViewById(R.id.quick_buy).performClick();
		Cursor c = new DBHelper(a).queryBuied();
		c.moveToFirst();
		assertEquals("11,12,14", c.getString(c.getColumnIndex("vid")));
	}
}
