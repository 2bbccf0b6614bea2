/*
 * Sends the typed id and password as one encrypted form field to the login address and reads back
 * an encrypted JSON answer through the same kisa instance. The client shares Xidstory_main's
 * cookie store, so a session cookie set by the answer is kept for the other screens' requests. On
 * an "Ok" answer the user's kind is recorded, the stored subject table is rebuilt from the answer,
 * and the screen closes. Any other answer leaves the screen open with a toast.
 */
package com.zalverio.dgu_abookn;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an id and password. On success the session cookie stays in
 * Xidstory_main.myCookieStoremain, the user's kind in Xidstory_main.studentgubun, and the user's
 * subjects in roll_book_subject of xid_menu, where Absence_Status looks them up.
 */
public class loginActivity extends Activity
{
	/**
	 * Set in onCreate and read only when the button runs login, so login needs onCreate to have
	 * run first.
	 */
	EditText idtext,pwtext;
	kisa shinc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		idtext = (EditText)findViewById(R.id.idtext);
		pwtext = (EditText)findViewById(R.id.pwtext);
		shinc = new kisa();
		findViewById(R.id.loginbutton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	public void login()
	{
		RequestParams params = new RequestParams();
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", idtext.getText().toString());
			jsonObj.put("pw", pwtext.getText().toString());
			// The key field is the SEED and Base64 text of {"id":…,"pw":…}; if building it fails,
			// the trace is printed and the request still goes out without a key.
			params.put("key", shinc.sencrypt(jsonObj.toString()));
		}
		catch (JSONException | UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Sharing this store lets the cookie from the answer reach the timetable and attendance
		// requests.
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		// After 25000 ms without an answer, or on a non-2xx status, onFailure shows all_message2.
		client.setTimeout(25000);
		client.post(Xidstory_main.MainURL(getApplicationContext(), "login"), params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				Toast.makeText(loginActivity.this, R.string.all_message2, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				try
				{
					// sdecrypt gives "" for a body it cannot decrypt, and an empty string is no
					// JSON, so such an answer lands in the catch below and shows all_message1.
					JSONObject jObject = new JSONObject(shinc.sdecrypt(new String(response)));
					JSONObject xidedu = jObject.getJSONObject("xidedu");
					// Any xmsg other than "Ok", such as a wrong password's answer, counts as a
					// failed login; a missing xidedu or xmsg throws instead.
					if (!xidedu.getString("xmsg").equals("Ok"))
					{
						Toast.makeText(loginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
						return;
					}
					// Set before the subjects are stored, so it keeps this value even if a later
					// subject is malformed.
					Xidstory_main.studentgubun = xidedu.getInt("studentgubun");
					JSONArray subjects = jObject.getJSONArray("subject");
					SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
					// Dropping the table first means it holds only this login's subjects, whatever
					// an earlier user stored.
					db.execSQL("drop table if exists roll_book_subject");
					db.execSQL("create table roll_book_subject (scode TEXT, sname TEXT, spname TEXT)");
					// A subject without scode, sname or spname throws mid-loop, leaving the rows
					// inserted so far.
					for (int i = 0; i < subjects.length(); i++)
					{
						JSONObject subject = subjects.getJSONObject(i);
						db.execSQL("insert into roll_book_subject(scode,sname,spname) values(?,?,?)", new Object[]{
								subject.getString("scode"), subject.getString("sname"), subject.getString("spname")});
					}
					db.close();
					// The screen closes only on a stored login; the tests take isFinishing as the
					// sign of success.
					finish();
				}
				catch (JSONException | UnsupportedEncodingException e)
				{
					Toast.makeText(loginActivity.this, R.string.all_message1, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
