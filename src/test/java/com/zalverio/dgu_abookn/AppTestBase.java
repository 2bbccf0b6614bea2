package com.zalverio.dgu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

/** Runs the app as a user does: the stand-in server with the test's data, the main screen, the login. */
public abstract class AppTestBase
{
	HttpServer server;
	Xidstory_main main;

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop(0);
	}

	void start(JSONObject users) throws Exception
	{
		File data = File.createTempFile("users", ".json");
		Files.write(data.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
		start(data.getPath());
	}

	/** Starts the stand-in server on a data file, points the app at it, opens the main screen. */
	void start(String datafile) throws Exception
	{
		server = SchoolServer.start(0, datafile);
		pointAt(server);
		main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
	}

	/** Points the app's server setting at this machine's server. */
	static void pointAt(HttpServer server)
	{
		pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	static void pointAt(String url)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mainurl", url).commit();
	}

	/** Clicks a button of from and starts the screen that it asks for, as Android does. */
	<T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen)
	{
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Logs in on the login screen opened from the main screen; gives the screen once it answers. */
	loginActivity login(String id, String pw)
	{
		loginActivity login = open(main, R.id.loginbutton, loginActivity.class).get();
		((EditText)login.findViewById(R.id.idtext)).setText(id);
		((EditText)login.findViewById(R.id.pwtext)).setText(pw);
		ShadowToast.reset();
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	/** Opens the timetable from the main screen, gives it focus and waits until it has shown its answer. */
	ActivityController<timetable3> openTimetable()
	{
		timetable3.m_adapter = null;
		ActivityController<timetable3> screen = open(main, R.id.timetablebutton, timetable3.class);
		screen.windowFocusChanged(true);
		waitFor(() -> timetable3.m_adapter != null);
		return screen;
	}

	static void waitFor(BooleanSupplier done)
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static JSONObject user(String pw, int studentgubun) throws Exception
	{
		return new JSONObject().put("pw", pw).put("studentgubun", studentgubun)
				.put("subject", new JSONArray()).put("timetable", new JSONArray()).put("attend", new JSONArray());
	}
}
