/*
 * Checks the main screen and the login against a server started on a data file: each button starts
 * its screen, the sample data's student logs in and the timetable then loads without being sent to
 * the login, and a wrong password keeps the login open with login_fail.
 */
package com.zalverio.dgu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppTestBase
{
	@Test
	public void mainScreenOpensEachScreen() throws Exception
	{
		start("stubs/data.json");
		open(main, R.id.loginbutton, loginActivity.class);
		open(main, R.id.timetablebutton, timetable3.class);
		open(main, R.id.absencebutton, Absence_Status.class);
	}

	@Test
	public void sampleStudentLogsInAndSessionReachesTimetable() throws Exception
	{
		start("stubs/data.json");
		assertTrue(login("2026001", "student1").isFinishing());
		openTimetable();
		// The timetable starts no activity when its answer is not NoLogin, so nothing new is
		// queued on the main screen.
		assertNull("no NoLogin answer", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginWithWrongPasswordShowsMessage() throws Exception
	{
		start(new JSONObject().put("2026001", user("student1", 1)));
		loginActivity login = login("2026001", "wrong");
		assertFalse(login.isFinishing());
		assertEquals(login.getText(R.string.login_fail).toString(), ShadowToast.getTextOfLatestToast());
	}
}
