/*
 * Tests the timetable screen against the test server: each test logs in with its own lessons,
 * opens the timetable and checks the list rows, the weekly grid columns and the dialogs. Lessons
 * are dated with timetable3.getCurWeek, so they fall in the week the test runs. Further tests
 * cover the grid and list toggle, a moved lesson replacing its slot, merging of close lessons, the
 * login redirect on a NoLogin answer, and the no-network and failed-request paths.
 * timetable3.m_adapter and mylistview are static, so each test works with the screen opened last.
 */
package com.zalverio.dgu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends AppTestBase
{
	static final String DS = "CSE2010-2026-01-L";

	static JSONObject lesson(String code, String name, String start, String end, String... dates) throws Exception
	{
		// Times are four digits, hours then minutes; each date fills slot k+1's _date field.
		JSONObject lesson = new JSONObject().put("sugang_code", code).put("sugang_name", name)
				.put("professor_name", "김민수").put("class_room", "신공학관 3107").put("sugang_string_time", "")
				.put("sugang_starttime", start).put("sugang_endtime", end);
		for (int k = 0; k < dates.length; k++)
			lesson.put("sugang_order_" + (k + 1) + "_date", dates[k]);
		return lesson;
	}

	static String day(int j)
	{
		// A four-character month-day string; the tests take 1 as Monday, 2 as Tuesday and 3 as
		// Wednesday.
		return timetable3.getCurWeek(j);
	}

	/** Logs in as a user with these lessons and opens the timetable. */
	ActivityController<timetable3> show(int studentgubun, JSONObject... lessons) throws Exception
	{
		JSONObject user = user("pw", studentgubun).put("timetable", new JSONArray(lessons));
		start(new JSONObject().put("u1", user));
		login("u1", "pw");
		return openTimetable();
	}

	static View row(int i)
	{
		// A null convertView builds a fresh row each call.
		return timetable3.mylistview.getAdapter().getView(i, null, timetable3.mylistview);
	}

	static String text(View v, int id)
	{
		return ((TextView)v.findViewById(id)).getText().toString();
	}

	static int background(View row)
	{
		// Tells which drawable the row's subline background came from.
		return shadowOf(row.findViewById(R.id.subline).getBackground()).getCreatedFromResId();
	}

	@Test
	public void studentTimetableFillsListAndGridThenSavesIt() throws Exception
	{
		// Student kind 1 and one Monday lesson from 09:00 to 10:50.
		timetable3 screen = show(1, lesson(DS, "자료구조", "0900", "1050", day(1))).get();

		assertEquals(1, timetable3.mylistview.getAdapter().getCount());
		View row = row(0);
		assertEquals("월요일", text(row, R.id.wd));
		// Start and end are shown in 12-hour form with an AM or PM prefix.
		assertEquals("AM 09:00 - AM 10:50", text(row, R.id.timetext));
		assertEquals("신공학관 3107", text(row, R.id.roomtext));
		// The "01" is the third dash part of CSE2010-2026-01-L.
		assertEquals("자료구조(01분반)", text(row, R.id.subtext));
		assertEquals("김민수", text(row, R.id.protext));
		assertEquals(R.drawable.ttb_month_bg1, background(row));

		// The column header is the day's letter over the date as MM/dd, split from the
		// four-character day string.
		assertEquals("월\n" + day(1).substring(0, 2) + "/" + day(1).substring(2), screen.text1011.getText().toString());
		// 08:00-09:00 empty, the block 09:00-10:50, then empty to the day's end; one hour is 60 px
		assertEquals(3, screen.col1.getChildCount());
		assertEquals(60, screen.col1.getChildAt(0).getLayoutParams().height);
		LinearLayout block = (LinearLayout)screen.col1.getChildAt(1);
		assertEquals(108, block.getLayoutParams().height);
		assertEquals("자료구조", ((TextView)block.getChildAt(0)).getText().toString());
		assertEquals("신공학관 3107", ((TextView)block.getChildAt(1)).getText().toString());
		// A day without lessons holds one child, the empty filler.
		assertEquals(1, screen.col2.getChildCount());
		assertEquals(0, screen.scr1.getScrollY());

		// The grid is expected to be saved as this JPEG once 500 ms have passed on the main
		// looper.
		File image = new File(Environment.getExternalStorageDirectory(), "xidtimetable.jpeg");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(image.length() > 0);
	}

	@Test
	public void afternoonWeekScrollsGridToBottom() throws Exception
	{
		// A lesson late in the afternoon; the grid should scroll down to it.
		timetable3 screen = show(1, lesson(DS, "자료구조", "1530", "1650", day(2))).get();
		// the scroll shows once the grid is drawn, as for its capture 500 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(screen.scr1.getScrollY() > 0);
	}

	@Test
	public void professorGetsOwnTimetable() throws Exception
	{
		// Kind 2 is answered only on the professor path by the test server, so a listed row shows
		// the screen asked there.
		show(2, lesson(DS, "자료구조", "0900", "1050", day(3)));
		assertEquals(1, timetable3.mylistview.getAdapter().getCount());
		assertEquals("수요일", text(row(0), R.id.wd));
	}

	@Test
	public void noLoginOpensLoginOnceInTenSeconds() throws Exception
	{
		start(new JSONObject().put("u1", user("pw", 1)));
		// Cleared so an earlier test's redirect time cannot hold back this one.
		Xidstory_main.logouttime = 0;
		for (int i = 0; i < 2; i++)
			openTimetable();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("prelogin", login.getStringExtra("mode"));
		// The second NoLogin answer starts no second login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noNetworkAsksNothingAndServerFailureClosesScreen() throws Exception
	{
		start(new JSONObject().put("u1", user("pw", 1)));
		ConnectivityManager cm = (ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With the mobile network shown as disconnected, opening the timetable should only show
		// chmsg_str4.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		timetable3.m_adapter = null;
		timetable3 screen = open(main, R.id.timetablebutton, timetable3.class).windowFocusChanged(true).get();
		assertEquals(screen.getText(R.string.chmsg_str4).toString(), ShadowToast.getTextOfLatestToast());
		// Gives any request time to be answered; the adapter staying null shows none was made.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(timetable3.m_adapter);

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// The request then gets a 404, and onFailure should close the screen with all_message2.
		pointAt(Xidstory_main.MainURL(main, "missing/"));
		timetable3 failed = open(main, R.id.timetablebutton, timetable3.class).windowFocusChanged(true).get();
		waitFor(failed::isFinishing);
		assertEquals(failed.getText(R.string.all_message2).toString(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homebuttonSwitchesGridAndList() throws Exception
	{
		timetable3 screen = show(1).get();
		screen.homebutton.performClick();
		assertEquals(View.VISIBLE, screen.centermainline2.getVisibility());
		assertEquals(View.GONE, screen.centermainline3.getVisibility());
		assertEquals(screen.getText(R.string.chmsg_str65), screen.homebutton.getText().toString());
		screen.homebutton.performClick();
		assertEquals(View.GONE, screen.centermainline2.getVisibility());
		assertEquals(View.VISIBLE, screen.centermainline3.getVisibility());
		assertEquals(screen.getText(R.string.chmsg_str64), screen.homebutton.getText().toString());
		// leave with the list shown; on the next visit one tap shows the list again
		screen.homebutton.performClick();
		screen.backbutton.performClick();
		assertTrue(screen.isFinishing());
		// A new screen starts from its first mode again: one tap shows centermainline2, as on the
		// first visit.
		timetable3 again = open(main, R.id.timetablebutton, timetable3.class).get();
		again.homebutton.performClick();
		assertEquals(View.VISIBLE, again.centermainline2.getVisibility());
		assertEquals(again.getText(R.string.chmsg_str65), again.homebutton.getText().toString());
	}

	@Test
	public void tappingBlockShowsDetails() throws Exception
	{
		timetable3 screen = show(1, lesson(DS, "자료구조", "0900", "1050", day(4))).get();
		LinearLayout block = (LinearLayout)screen.col4.getChildAt(1);
		for (int i = 0; i < 2; i++)
		{
			// Both the name and the room views of the block open the same details dialog.
			block.getChildAt(i).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("과목 : 자료구조\n시간 : 09:00~10:50\n교수 : 김민수\n강의실 : 신공학관 3107",
					shadowOf(dialog).getMessage().toString());
			assertEquals("시간표", shadowOf(dialog).getTitle().toString());
			assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void menuInflates() throws Exception
	{
		timetable3 screen = show(1).get();
		assertTrue(screen.onCreateOptionsMenu(new RoboMenu(screen)));
	}

	@Test
	public void modifiedLessonReplacesOriginalAndOtherWeeksAreDropped() throws Exception
	{
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 7);
		String nextWeek = new SimpleDateFormat("MMdd").format(next.getTime());
		// Slot 1 is dated next week but moved to this Tuesday 13:00 to 14:15 in another room; its
		// year digits are 2000, and the test still expects the moved slot to show.
		JSONObject moved = lesson(DS, "자료구조", "0900", "1050", nextWeek)
				.put("sugang_order_1_modify_date", "2000" + day(2)).put("sugang_order_1_modify_stime", "1300")
				.put("sugang_order_1_modify_etime", "1415").put("sugang_order_1_modify_room", "원흥관 E201");
		show(1, moved, lesson("CSE2020-2026-02-L", "운영체제", "0900", "1050", nextWeek));
		// Only the moved slot falls in this week; the second lesson, dated next week only, is left
		// out.
		assertEquals(1, timetable3.mylistview.getAdapter().getCount());
		View row = row(0);
		assertEquals("화요일", text(row, R.id.wd));
		assertEquals("PM 01:00 - PM 02:15", text(row, R.id.timetext));
		assertEquals("원흥관 E201", text(row, R.id.roomtext));
	}

	@Test
	public void consecutiveLessonsMergeIntoOneBlock() throws Exception
	{
		timetable3 screen = show(1, lesson(DS, "자료구조", "0900", "0950", day(1)), lesson(DS, "자료구조", "1000", "1050", day(1)),
				lesson(DS, "자료구조", "1200", "1250", day(1))).get();
		// 09:00-10:50 in one block, the 12:00 lesson more than 20 minutes later in another
		assertEquals(5, screen.col1.getChildCount());
		// Lessons from 09:00 to 09:50 and 10:00 to 10:50 give one 108 px block, the same height as
		// one 09:00 to 10:50 lesson; the children are filler, block, filler, block, filler.
		assertEquals(108, screen.col1.getChildAt(1).getLayoutParams().height);
	}

	@Test
	public void dayNameOnlyOnDaysFirstRow() throws Exception
	{
		show(1, lesson(DS, "자료구조", "0900", "0950", day(1), day(2)), lesson(DS, "자료구조", "1300", "1350", day(1)));
		// Two Monday rows, at 09:00 and 13:00, then the Tuesday row.
		assertEquals(3, timetable3.mylistview.getAdapter().getCount());
		assertEquals("월요일", text(row(0), R.id.wd));
		assertEquals(R.drawable.ttb_month_bg1, background(row(0)));
		// A later row of the same day leaves the day name blank and uses the _0 background, while
		// the first row's background number follows the weekday.
		assertEquals("", text(row(1), R.id.wd));
		assertEquals(R.drawable.ttb_month_bg1_0, background(row(1)));
		assertEquals("화요일", text(row(2), R.id.wd));
		assertEquals(R.drawable.ttb_month_bg2, background(row(2)));
	}
}
