package com.renraro.doxue.course;

import static com.renraro.doxue.personalcenter.PersonalCenterTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.example.doxue.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CourseCommentsTest {

	@Before
	public void setUp() {
		ApiServer.start();
		ApiServer.reset();
	}

	@Test
	public void shortPageOfCommentsShowsAllLoaded() throws InterruptedException {
		CourseComments a = Robolectric.buildActivity(CourseComments.class,
				new Intent().putExtra("vid", "11")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		waitFor(() -> a.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount() - 2); // the two comments between header and footer
		assertEquals(View.GONE, a.findViewById(R.id.more).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
	}
}
