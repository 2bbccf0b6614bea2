package com.zalverio.dgu_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The main screen: opens the login, the timetable and the attendance status. It holds what the
 * screens share: the session's cookie store, the user's kind and the server's address.
 */
public class Xidstory_main extends Activity
{
	static PersistentCookieStore myCookieStoremain;
	// 2 is a professor; set by the login
	static int studentgubun;
	// when a screen last sent the user to the login on a NoLogin answer
	static long logouttime;

	/**
	 * The server's base URL, ending in "/", with add appended. The app's default
	 * SharedPreferences key "mainurl" overrides the main_url resource.
	 */
	public static String MainURL(Context con, String add)
	{
		return PreferenceManager.getDefaultSharedPreferences(con)
				.getString("mainurl", con.getText(R.string.main_url).toString()) + add;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xidstory_main);
		myCookieStoremain = new PersistentCookieStore(getApplicationContext());
		open(R.id.loginbutton, loginActivity.class);
		open(R.id.timetablebutton, timetable3.class);
		open(R.id.absencebutton, Absence_Status.class);
	}

	private void open(int buttonid, final Class<? extends Activity> screen)
	{
		findViewById(buttonid).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Xidstory_main.this, screen));
			}
		});
	}
}
