package com.zalverio.dgu_abookn;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SchoolServer;

/**
 * Starts the app here: the stand-in server on port 8080 (the app's default setting) with
 * stubs/data.json, and Xidstory_main under Robolectric, its host; prints what the main screen
 * shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		HttpServer server = SchoolServer.start(8080, "stubs/data.json");
		Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		ViewGroup screen = (ViewGroup)main.findViewById(R.id.loginbutton).getParent();
		System.out.println(main.getTitle() + ", server at " + Xidstory_main.MainURL(main, ""));
		for (int i = 0; i < screen.getChildCount(); i++)
			System.out.println("[" + ((TextView)screen.getChildAt(i)).getText() + "]");
		server.stop(0);
	}
}
