/*
 * Drives the attendance screen as a user would: each test logs in with its own subjects and
 * attendance rows, opens the screen from the main screen, taps refresh and reads the list's rows.
 * The checks show that a new screen lists what an earlier refresh stored, that kind "1" slots
 * count as absences and kind "2" slots as attendance, and how the absence count picks the row's
 * label, bar image and order. A failed or unreadable answer only shows a toast and leaves the
 * stored rows in place.
 */
package com.zalverio.dgu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AbsenceStatusTest extends AppTestBase
{
	/** An attendance row: slot K held (order K) with the K-th kind. */
	static JSONObject row(String code, String... kinds) throws Exception
	{
		// For example row("X", "1", "2") gives sugang_order_1 "1" with kind "1" and sugang_order_2
		// "2" with kind "2".
		JSONObject row = new JSONObject().put("sugang_code", code);
		for (int k = 1; k <= kinds.length; k++)
			row.put("sugang_order_" + k, Integer.toString(k)).put("sugang_order_" + k + "_kind", kinds[k - 1]);
		return row;
	}

	/** n slots: the first absent ones of kind "1", the rest of kind "2". */
	static String[] kinds(int n, int absent)
	{
		// kinds(15, 4) gives four "1" entries followed by eleven "2" entries.
		String[] kinds = new String[n];
		for (int k = 0; k < n; k++)
			kinds[k] = k < absent ? "1" : "2";
		return kinds;
	}

	static JSONObject subject(String code, String name) throws Exception
	{
		return new JSONObject().put("scode", code).put("sname", name).put("spname", "김민수");
	}

	/** The attendance status screen opened last. */
	Absence_Status shown;

	/** Logs in as a user with these subjects and attendance rows, and opens attendance status from the main screen. */
	ActivityController<Absence_Status> show(JSONArray subjects, JSONObject... rows) throws Exception
	{
		start(new JSONObject().put("u1", user("pw", 1).put("subject", subjects).put("attend", new JSONArray(rows))));
		login("u1", "pw");
		ActivityController<Absence_Status> screen = open(main, R.id.absencebutton, Absence_Status.class);
		shown = screen.get();
		return screen;
	}

	static Dialog refresh(Absence_Status screen)
	{
		screen.refreshbtn.performClick();
		// Read right after the click, so the wait below follows the progress dialog of this
		// refresh.
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		return dialog;
	}

	ListAdapter list()
	{
		return shown.mylistview.getAdapter();
	}

	String text(int row, int id)
	{
		// A null convertView makes the adapter build a fresh row on every call.
		return ((TextView)list().getView(row, null, shown.mylistview).findViewById(id)).getText().toString();
	}

	int bar(int row)
	{
		ImageView image = (ImageView)list().getView(row, null, shown.mylistview).findViewById(R.id.comimage);
		// getCreatedFromResId tells which drawable the bar bitmap was decoded from.
		return shadowOf(((BitmapDrawable)image.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void openShowsStoredCoursesHighestLevelFirst() throws Exception
	{
		Absence_Status screen = show(new JSONArray().put(subject("A-1-01-L", "자료구조")).put(subject("B-1-01-L", "운영체제")),
				row("A-1-01-L", kinds(15, 0)), row("B-1-01-L", kinds(15, 4))).get();
		// Nothing is listed before the first refresh, since this login has stored no attendance
		// yet.
		assertEquals(0, list().getCount());
		refresh(screen);

		// A new screen shows the rows that the refresh stored; the course with 4 absences comes
		// ahead of the one with none.
		shown = open(main, R.id.absencebutton, Absence_Status.class).get();
		assertEquals(2, list().getCount());
		assertEquals("운영체제", text(0, R.id.nametext));
		// Fifteen slots, four of kind "1" and eleven of kind "2", give 11 present and 4 absent.
		assertEquals("총교시15  출석11  지각0  결석4  미출결0", text(0, R.id.subtext1));
		assertEquals(R.drawable.bar_03, bar(0));
		assertEquals("경고", text(0, R.id.chtext));
		TextView label = (TextView)list().getView(0, null, shown.mylistview).findViewById(R.id.chtext);
		assertEquals(Color.parseColor("#3f51b5"), label.getCurrentTextColor());
		assertEquals("자료구조", text(1, R.id.nametext));
		assertEquals(R.drawable.bar_empty, bar(1));
		assertEquals("", text(1, R.id.chtext));
	}

	@Test
	public void backClosesScreen() throws Exception
	{
		Absence_Status screen = show(new JSONArray()).get();
		screen.backbutton.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refreshShowsProgressAndRedrawsOnWarning() throws Exception
	{
		Absence_Status screen = show(new JSONArray().put(subject("A-1-01-L", "자료구조")), row("A-1-01-L", kinds(15, 5))).get();
		screen.refreshbtn.performClick();
		ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The progress dialog is expected to show all_message3 while the request runs.
		assertEquals(screen.getText(R.string.all_message3), shadowOf(dialog).getMessage().toString());
		waitFor(() -> !dialog.isShowing());
		assertEquals(1, list().getCount());
		assertEquals("위험", text(0, R.id.chtext));
		// With 15 slots, 5 absences are expected to give "위험" and bar_04, one step above the 4
		// absences in the first test.
		assertEquals(R.drawable.bar_04, bar(0));
	}

	@Test
	public void failureOrUndecryptableAnswerKeepsStoredRows() throws Exception
	{
		Absence_Status screen = show(new JSONArray(), row("A-1-01-L", kinds(15, 3))).get();
		refresh(screen);
		assertEquals(1, list().getCount());

		// Every request path now starts with /missing/, which the test server answers with 404, so
		// the refresh fails.
		pointAt(Xidstory_main.MainURL(main, "missing/"));
		ShadowToast.reset();
		refresh(screen);
		assertEquals(screen.getText(R.string.all_message1), ShadowToast.getTextOfLatestToast());

		// A server that answers 200 with a body that is not encrypted text, so the refresh gets an
		// answer that does not decrypt.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("plain".getBytes());
			exchange.close();
		});
		plain.start();
		pointAt(plain);
		ShadowToast.reset();
		refresh(screen);
		plain.stop(0);
		assertEquals(screen.getText(R.string.all_message1), ShadowToast.getTextOfLatestToast());
		// Reloading after both failures still shows the one row stored by the first refresh, with
		// its "주의" level for 3 absences.
		screen.onResume();
		assertEquals(1, list().getCount());
		assertEquals("주의", text(0, R.id.chtext));
	}

	@Test
	public void kindGroupsCountAndCalmRefreshRedrawsList() throws Exception
	{
		// Nine slots, the last with order "0"; the test expects a total of 8 and groups of 2, 2, 2
		// and 1.
		Absence_Status screen = show(new JSONArray().put(subject("A-1-01-L", "자료구조")),
				row("A-1-01-L", "2", "12", "3", "14", "0", "21", "NONE", "9").put("sugang_order_9", "0").put("sugang_order_9_kind", "1")).get();
		refresh(screen);
		assertEquals(1, list().getCount());
		assertEquals("총교시8  출석2  지각2  결석2  미출결1", text(0, R.id.subtext1));
	}

	@Test
	public void codesSharingFourPartsMergeAndLevelComesFromMergedTotals() throws Exception
	{
		// The two codes differ only in a fifth part and merge into one row named after the stored
		// subject; 2 + 2 absences over 30 slots give "주의".
		Absence_Status screen = show(new JSONArray().put(subject("A-1-01-L-1", "자료구조")),
				row("A-1-01-L-1", kinds(15, 2)), row("A-1-01-L-2", kinds(15, 2))).get();
		refresh(screen);
		assertEquals(1, list().getCount());
		assertEquals("자료구조", text(0, R.id.nametext));
		assertEquals("총교시30  출석26  지각0  결석4  미출결0", text(0, R.id.subtext1));
		assertEquals("주의", text(0, R.id.chtext));
	}

	@Test
	public void totalNoMultipleOfFifteenStaysLevelZero() throws Exception
	{
		// Sixteen slots, all absent: the count shows, but the test name and the empty bar point to
		// 16 not being a multiple of 15.
		ActivityController<Absence_Status> screen = show(new JSONArray(), row("A-1-01-L", kinds(16, 16)));
		refresh(screen.get());
		// Pausing and resuming reloads the list from what the refresh stored.
		screen.pause().resume();
		// The subtext's parts are joined by two spaces; part 3 is the absence count.
		assertEquals("결석16", text(0, R.id.subtext1).split("  ")[3]);
		assertEquals(R.drawable.bar_empty, bar(0));
	}
}
