/*
 * Robolectric tests for DBHelper's cart, last-watched and settings tables. Each step builds a new
 * DBHelper on the application context, so a row written through one helper must be read back
 * through another, which shows it lives in the database file and not in a helper. The watch helper
 * repeats the delete-then-insert pattern that keeps one last-watched lesson per course.
 */
package com.renraro.doxue.sql;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void cartRowsInsertedByACoursePageAreTheOnesTheCartReads() {
        // These are the columns a course page writes when a course goes into the cart.
        ContentValues values = new ContentValues();
        values.put("imgurl", "http://m.courses.example/static/c1.png");
        values.put("title", "课程一");
        values.put("vid", "1");
        values.put("uid", "7");
        values.put("price", "99.00");
        new DBHelper(RuntimeEnvironment.getApplication()).insert_BuiedTable(values);

        // Read through a new helper to prove the row was stored, not held by the writer.
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).queryBuied();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("课程一", c.getString(c.getColumnIndex("title")));
        assertEquals("99.00", c.getString(c.getColumnIndex("price")));
        c.close();
    }

    @Test
    public void lastWatchedLessonIsReplacedPerCourse() {
        // Three watches over two courses: lessonB replaces lessonA for course 3 and lessonC stands
        // alone for course 4, so two rows remain.
        watch("3", "lessonA");
        watch("3", "lessonB");
        watch("4", "lessonC");
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).queryLooked();
        assertEquals(2, c.getCount());
        // Rows are checked by vid rather than by position, so the test does not depend on the
        // order the cursor returns.
        while (c.moveToNext()) {
            String vid = c.getString(c.getColumnIndex("vid"));
            assertEquals(vid.equals("3") ? "lessonB" : "lessonC", c.getString(c.getColumnIndex("videoid")));
        }
        c.close();
    }

    /** SetMore's save, twice on one helper: delete, insert, delete again. */
    @Test
    public void aDeleteAfterAnInsertOnTheSameHelperStillWorks() {
        // One helper does delete, insert, delete, insert; the count of one shows the second delete
        // still removes the first row.
        ContentValues values = new ContentValues();
        values.put("clarity", "1");
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        helper.delSettable();
        helper.insert_SetTable(values);
        helper.delSettable();
        helper.insert_SetTable(values);
        assertEquals(1, helper.querySettable().getCount());
    }

    /** What a bought course's page does on a lesson tap. */
    private static void watch(String vid, String videoId) {
        ContentValues values = new ContentValues();
        values.put("videoid", videoId);
        values.put("videotitle", videoId);
        values.put("isfree", "0");
        values.put("vid", vid);
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        // The row for this course is removed by numeric vid before the insert, which is what makes
        // a course keep only its latest lesson; a non-numeric vid would throw
        // NumberFormatException here.
        helper.delLookedTable(Integer.parseInt(vid));
        helper.insert_LookedTable(values);
    }
}
