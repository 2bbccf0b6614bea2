/*
 * Shows the user's lessons for the current week, fetched from the server, both as a ListView and
 * as a five-column grid of coloured tiles. When the window first gains focus, listshowtimetable
 * posts to a timetable endpoint, passes the reply through shinc.sdecrypt and parses it as JSON.
 * Lessons dated in this week go into the SQLite tables newtimetable1 and then newtimetable, where
 * consecutive runs of one course share a block id. The time-sorted rows also become Feed items for
 * FeedAdapter, and timetable_refresh reads newtimetable back to stack spacers and tiles into
 * col1..col5 through addsay and addtime. Half a second later, bthandler writes a JPEG snapshot of
 * the centermainline3 panel to external storage.
 */
package com.zalverio.dgu_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timetable3 extends Activity 
	implements View.OnTouchListener
{
	/**
	 * Static, so the adapter and its list are shared by every instance of this activity; each
	 * successful fetch replaces both.
	 */
	static FeedAdapter m_adapter;
	static ArrayList<Feed> m_orders;

	private LinearLayout container;
	LinearLayout mainlinear,yline,col1,col2,col3,col4,col5;
	static ListView mylistview;
	LinearLayout centermainline;
	static Button pbutton;
	static Button nbutton;
	static ImageButton backbutton;
	static Button homebutton;
	/**
	 * Tracks which panel the home button last showed ("list" or "grid"); the click handler reads
	 * it to decide the next swap, and onCreate resets it.
	 */
	static String viewstyle="list";
	/**
	 * One-shot guard for onWindowFocusChanged. It is 0 until the first fetch starts and 1
	 * afterwards, so later focus changes do not fetch again. Because it is static, onCreate resets
	 * it for each new instance.
	 */
	static int startchk;
	
	LinearLayout centermainline2;
	LinearLayout centermainline3;
	TextView text1011,text1012,text1013,text1014,text1015;
	
	TextView text001,text002,text003,text004,text005,text006,text007,text008,text009,text010,text011,text012,text013,text014,text015,text016;
	TextView text101,text102,text103,text104,text105,text106,text107,text108,text109,text110,text111;
	
	Handler bthandler;
	
	/**
	 * Decodes the response body before it is parsed as JSON in listshowtimetable.
	 */
	kisa shinc;
	
	/**
	 * Scrolled to its bottom by timetable_refresh when every lesson starts after 15:00.
	 */
	static ScrollView scr1;
	
 	/**
 	 * A single Toast is reused, so a new message replaces the text of one already showing instead
 	 * of queuing another toast behind it.
 	 */
 	Toast t = null;
 	public void toastshow(String str) {
 		if (t == null) {
 			t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
 		}else
 			t.setText(str);
 		t.show();
 	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetableview2);
		
		centermainline=(LinearLayout)findViewById(R.id.centermainline);
		mainlinear=(LinearLayout)findViewById(R.id.mainlinear);
		
		yline=(LinearLayout)findViewById(R.id.yline);
		col1=(LinearLayout)findViewById(R.id.col1);
		col2=(LinearLayout)findViewById(R.id.col2);
		col3=(LinearLayout)findViewById(R.id.col3);
		col4=(LinearLayout)findViewById(R.id.col4);
		col5=(LinearLayout)findViewById(R.id.col5);
		
		backbutton=(ImageButton)findViewById(R.id.backbutton);
		homebutton=(Button)findViewById(R.id.homebutton);
		
		scr1=(ScrollView)findViewById(R.id.scr1);
		
		mylistview=(ListView)findViewById(R.id.mlist);
		container = (LinearLayout) findViewById(R.id.centermainline3);
		
		centermainline2=(LinearLayout)findViewById(R.id.centermainline2);
		centermainline3=(LinearLayout)findViewById(R.id.centermainline3);
	
		text1011=(TextView)findViewById(R.id.text1011);
		text1012=(TextView)findViewById(R.id.text1022);
		text1013=(TextView)findViewById(R.id.text1033);
		text1014=(TextView)findViewById(R.id.text1044);
		text1015=(TextView)findViewById(R.id.text1055);

		text001=(TextView)findViewById(R.id.text001);
		text002=(TextView)findViewById(R.id.text002);
		text003=(TextView)findViewById(R.id.text003);
		text004=(TextView)findViewById(R.id.text004);
		text005=(TextView)findViewById(R.id.text005);
		text006=(TextView)findViewById(R.id.text006);
		text007=(TextView)findViewById(R.id.text007);
		text008=(TextView)findViewById(R.id.text008);
		text009=(TextView)findViewById(R.id.text009);
		text010=(TextView)findViewById(R.id.text010);
		text011=(TextView)findViewById(R.id.text011);
		text012=(TextView)findViewById(R.id.text012);
		text013=(TextView)findViewById(R.id.text013);
		text014=(TextView)findViewById(R.id.text014);
		text015=(TextView)findViewById(R.id.text015);
		text016=(TextView)findViewById(R.id.text016);
		
		text101=(TextView)findViewById(R.id.text101);
		text102=(TextView)findViewById(R.id.text102);
		text103=(TextView)findViewById(R.id.text103);
		text104=(TextView)findViewById(R.id.text104);
		text105=(TextView)findViewById(R.id.text105);
		text106=(TextView)findViewById(R.id.text106);
		text107=(TextView)findViewById(R.id.text107);
		text108=(TextView)findViewById(R.id.text108);
		text109=(TextView)findViewById(R.id.text109);
		text110=(TextView)findViewById(R.id.text110);
		text111=(TextView)findViewById(R.id.text111);
		
		// Left grid ruler, one label per hour: the index, the chmsg_str62 suffix and the clock
		// time, running from index 0 at 08:00 to index 15 at 23:00. This matches the 160-unit span
		// that addsay and addtime scale against.
		text001.setText("0"+getText(R.string.chmsg_str62).toString()+"\n08:00");
		text002.setText("1"+getText(R.string.chmsg_str62).toString()+"\n09:00");
		text003.setText("2"+getText(R.string.chmsg_str62).toString()+"\n10:00");
		text004.setText("3"+getText(R.string.chmsg_str62).toString()+"\n11:00");
		text005.setText("4"+getText(R.string.chmsg_str62).toString()+"\n12:00");
		text006.setText("5"+getText(R.string.chmsg_str62).toString()+"\n13:00");
		text007.setText("6"+getText(R.string.chmsg_str62).toString()+"\n14:00");
		text008.setText("7"+getText(R.string.chmsg_str62).toString()+"\n15:00");
		text009.setText("8"+getText(R.string.chmsg_str62).toString()+"\n16:00");
		text010.setText("9"+getText(R.string.chmsg_str62).toString()+"\n17:00");
		text011.setText("10"+getText(R.string.chmsg_str62).toString()+"\n18:00");
		
		text012.setText("11"+getText(R.string.chmsg_str62).toString()+"\n19:00");
		text013.setText("12"+getText(R.string.chmsg_str62).toString()+"\n20:00");
		text014.setText("13"+getText(R.string.chmsg_str62).toString()+"\n21:00");
		text015.setText("14"+getText(R.string.chmsg_str62).toString()+"\n22:00");
		text016.setText("15"+getText(R.string.chmsg_str62).toString()+"\n23:00");
		
		// Second ruler of fixed labels, each with a start time from 08:10 to 22:30; text104 shows
		// only 12:30.
		text101.setText("Z\uad50\uc2dc\n08:10");
		text102.setText("A\uad50\uc2dc\n09:30");
		text103.setText("B\uad50\uc2dc\n11:00");
		text104.setText("12:30\n");
		text105.setText("C\uad50\uc2dc\n13:30");
		text106.setText("D\uad50\uc2dc\n15:00");
		text107.setText("E\uad50\uc2dc\n16:30");
		text108.setText("F\uad50\uc2dc\n18:00");
		text109.setText("G\uad50\uc2dc\n19:30");
		text110.setText("H\uad50\uc2dc\n21:00");
		text111.setText("I\uad50\uc2dc\n22:30");
		
			
		// Queued by timetable_refresh 500 ms after the tiles are added. It draws the container
		// panel into an RGB_565 bitmap at its measured size and writes it as a quality-100 JPEG to
		// xidtimetable.jpeg in external storage. An IOException is only printed.
		bthandler = new Handler() {
        	public void handleMessage(Message msg) 
	         {
	        	 // Removes any other pending message 0, so several queued refreshes lead to just
	        	 // this one capture.
	        	 bthandler.removeMessages(0);
	        	 
		          container.setDrawingCacheEnabled(true); 
		          container.buildDrawingCache(true); 
		     
		          Bitmap captureView = Bitmap.createBitmap(container.getMeasuredWidth(), container.getMeasuredHeight(), Bitmap.Config.RGB_565); 
		   
		          Canvas canvas = new Canvas(captureView); 
		          container.draw(canvas); 
		
		          
		          try {  
		               FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString()+"/xidtimetable.jpeg");
		               
  		 			Log.e("fos","fosss");
  		 			if(captureView != null)
  		 			{
  		 				Log.e("fos","capt");
  		 			}
  		 			else
  		 			{
  		 				Log.e("fos","captnull");
  		 			}
  		 			
		               captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
		               fos.close();
		          } catch (IOException e) {  
		               e.printStackTrace(); 
		          }
	             
	         }
		};
		
        
        // The back button only closes this activity; it does not start another screen.
        backbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{							
				finish();
			}      	
        });
        
        homebutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{							
				// viewstyle is reset in onCreate, as the layout always opens on the grid. Each press
				// swaps the visible panel and the button label.
				if(viewstyle.equals("grid"))
				{
					viewstyle="list";
					homebutton.setText(getText(R.string.chmsg_str64).toString());
					centermainline2.setVisibility(View.GONE);
					centermainline3.setVisibility(View.VISIBLE);
				}
				else
				{
					viewstyle="grid";
					homebutton.setText(getText(R.string.chmsg_str65).toString());
					centermainline2.setVisibility(View.VISIBLE);
					centermainline3.setVisibility(View.GONE);
				}
			}      	
        });
        
      
        // The decoder must exist before the first fetch, and that fetch is only started later,
        // from onWindowFocusChanged.
        shinc=new kisa();
        startchk=0;
        viewstyle="list";


	}

	/**
	 * The fetch starts here rather than in onCreate because addsay and addtime size their views
	 * from col1.getHeight(), which is only non-zero after the first layout pass, and the first
	 * focus change comes after that pass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		if(startchk ==0)
		{
			Log.e("col1",Integer.toString(col1.getHeight()));
			
			listshowtimetable();
			
			startchk=1;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
    /**
     * Does nothing beyond the framework call; the fetch is not repeated on resume.
     */
    public void onResume() {
        super.onResume();
    }
    
	/**
	 * One row of the list view. tstime and tetime hold "HHmm" strings, tweek holds the localized
	 * weekday name, and tchk selects how FeedAdapter draws the row: "0" weekday only, "1" the
	 * first lesson of a day with the weekday shown, "2" a later lesson of the same day with the
	 * weekday blank.
	 */
	class Feed {
		private String tname;
		private String tstime;
		private String tetime;
		private String troom;
		private String tpname;
		private String tweek;
		private String tchk;

		public Feed(String tname,String tstime,String tetime,String troom,String tpname,String tweek,String tchk) {
			this.tname=tname;
			this.tstime=tstime;
			this.tetime=tetime;
			this.troom=troom;
			this.tpname=tpname;
			this.tweek=tweek;
			this.tchk=tchk;
		}
		public String gettname() {
			return tname;
		}
		public String gettstime() {
			return tstime;
		}
		public String gettetime() {
			return tetime;
		}
		public String gettroom() {
			return troom;
		}
		public String gettpname() {
			return tpname;
		}
		public String getweek() {
			return tweek;
		}
		public String getchk() {
			return tchk;
		}

		public void settname(String tname) {
			this.tname=tname;
		}	
		public void settstime(String tstime) {
			this.tstime=tstime;
		}
		public void settetime(String tetime) {
			this.tetime=tetime;
		}
		public void settroom(String troom) {
			this.troom=troom;
		}
		public void settpname(String tpname) {
			this.tpname=tpname;
		}
		public void setweek(String tweek) {
			this.tweek=tweek;
		}
		public void setchk(String tchk) {
			this.tchk=tchk;
		}
	}

	/**
	 * Binds Feed rows to the timetableitem2 layout and reuses convertView when the list supplies
	 * one.
	 */
	private class FeedAdapter extends ArrayAdapter<Feed> {

		private ArrayList<Feed> items;
		public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Feed pi = items.get(position);


			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.timetableitem2, null);
			}

			LinearLayout tempview=(LinearLayout) v.findViewById(R.id.subline);
			
			if (pi != null) 
			{
				// Header-style rows fill only the weekday field and leave the other fields as the
				// inflated or recycled view had them.
				if(pi.getchk().equals("0"))
				{				
					TextView tt = (TextView) v.findViewById(R.id.wd);
					
					if (tt != null) 
						  tt.setText(pi.getweek());
				}
				else
				{				
					TextView tt = (TextView) v.findViewById(R.id.timetext);
					TextView rt = (TextView) v.findViewById(R.id.roomtext);
					TextView st = (TextView) v.findViewById(R.id.subtext);
					TextView pt = (TextView) v.findViewById(R.id.protext);
					TextView wt = (TextView) v.findViewById(R.id.wd);
					
					if (wt != null)
					{
						if(pi.getchk().equals("1"))
						{
							wt.setText(pi.getweek());
							// Monday, Wednesday and Friday (timetable_string1, 3 and 5) get the
							// bg1 background and the other days get bg2, so neighbouring days
							// alternate. The "_0" variants below mark a day's follow-on rows.
							if(pi.getweek().equals(getText(R.string.timetable_string1).toString())
							||pi.getweek().equals(getText(R.string.timetable_string3).toString())
							||pi.getweek().equals(getText(R.string.timetable_string5).toString()))
							{
								tempview.setBackgroundResource(R.drawable.ttb_month_bg1);
							}
							else
							{
								tempview.setBackgroundResource(R.drawable.ttb_month_bg2);					
							}
						}
						else
						{
							wt.setText("");	
							if(pi.getweek().equals(getText(R.string.timetable_string1).toString())
							||pi.getweek().equals(getText(R.string.timetable_string3).toString())
							||pi.getweek().equals(getText(R.string.timetable_string5).toString()))
							{
								tempview.setBackgroundResource(R.drawable.ttb_month_bg1_0);
							}
							else
							{
								tempview.setBackgroundResource(R.drawable.ttb_month_bg2_0);					
							}
						}
					}

					// Times are shown in 12-hour form through timechange, for example "0930" and
					// "1450" become "AM 09:30 - PM 02:50".
					if (tt != null) 
						  tt.setText(timechange(pi.gettstime())+" - "+timechange(pi.gettetime()));                            
					if (rt != null) 
						  rt.setText(pi.gettroom());                            
					if (st != null) 
						  st.setText(pi.gettname());                            
					if (pt != null) 
						  pt.setText(pi.gettpname());                            					
				}
			}
			return v;
		}
	}	
		
	
	/**
	 * Moves today's Calendar to the requested weekday (1 = Monday ... 7 = Sunday) within the
	 * calendar's current week and returns it as "MMdd", for example "0315". Any other dd leaves
	 * the date at today. listshowtimetable compares lesson dates against this value, and
	 * timetable_refresh formats it as "03/15" for the column headers.
	 */
	public static String getCurWeek(int dd)
	{
		SimpleDateFormat myFormatter = new SimpleDateFormat("MMdd");
		Calendar calendar = Calendar.getInstance(); 
		switch(dd){
			case 1:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				break;
			case 2:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
				break;
			case 3:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
				break;
			case 4:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				break;
			case 5:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
				break;
			case 6:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				break;
			case 7:
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				break;
		}

		return myFormatter.format(calendar.getTime());

	}

	/**
	 * Starts the asynchronous fetch and returns at once. All parsing, database writes and grid
	 * building run later in onSuccess on the main thread. When get_internet reports no connection
	 * it returns without fetching, and the user has already been shown a toast.
	 */
	public void listshowtimetable()
	{
		if(get_internet())
			return;
		
		String addurl=Xidstory_main.MainURL(getApplicationContext(),"")+"timetable";
		// Users with studentgubun 2 are sent to the professor endpoint instead. Both endpoints are
		// read with the same JSON handling below.
		if(Xidstory_main.studentgubun==2)
		{
			addurl=Xidstory_main.MainURL(getApplicationContext(),"")+"timetable_for_professor";
		}
		
		AsyncHttpClient client=new AsyncHttpClient();
		// Shares the main screen's cookie store, so the server sees the existing session. Without
		// it the reply would be the "NoLogin" case below.
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25000);
		client.post(addurl,null,new AsyncHttpResponseHandler() 
		{
		   @Override
		   public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
		   {
		       String xmsg="";
		       if(responseBody != null)
		       {
		    	   try {
		    		   xmsg=shinc.sdecrypt(new String(responseBody));
		    	   } catch (UnsupportedEncodingException e) {
		    		   e.printStackTrace();
		    		   xmsg="";
		    	   }
		       }
		       // An empty result still goes to the JSON parse below, which throws, and the catch
		       // logs the error and shows the message again.
		       if(xmsg.equals(""))
		    	   toastshow(getText(R.string.all_message1).toString());
		       
		       Log.e("timetable",xmsg);
		       
				SQLiteDatabase mysqlDB=null;
				try {
					JSONObject rootjson= new JSONObject(xmsg);
					JSONObject bookjson = rootjson.getJSONObject("xidedu");
					
					xmsg = bookjson.getString("xmsg");

					// A fresh list is built for each response, so rows from an earlier fetch never
					// mix in.
					m_orders = new ArrayList<Feed>(1);
					if(m_orders != null)
						m_orders.clear();																
					
					if(xmsg.equals("NoLogin"))
					{
				    	// Opens the login screen at most once per 10 seconds, using
				    	// Xidstory_main.logouttime shared with other screens. For example, a
				    	// second NoLogin arriving 5 s after the first does not start another login
				    	// screen.
				    	long currentchk=System.currentTimeMillis();
				    	if(currentchk-Xidstory_main.logouttime>10*1000)
				    	{
				    		Xidstory_main.logouttime=System.currentTimeMillis();
				    		Intent intent = new Intent(getApplicationContext(), loginActivity.class);
				        	intent.putExtra("mode", "prelogin");
				        	startActivity(intent);
				    	}
					}
					else if(xmsg.equals("Ok"))
					{
						JSONArray array = rootjson.getJSONArray("rollbook");
						int array_num=array.length();
						
						// Both tables are dropped and recreated on every successful reply, so the
						// database only ever holds the latest week. newtimetable1 collects rows in
						// the server's order and newtimetable holds the time-sorted copy with
						// recomputed block ids.
						mysqlDB=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
						
		    			mysqlDB.execSQL("drop table if exists newtimetable1");
				    	mysqlDB.execSQL("create table if not exists newtimetable1("+
						"sun"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"sugang_code"+" TEXT,"+
						"sugang_name"+" TEXT,"+
						"professor_name"+" TEXT,"+
						"class_room"+" TEXT,"+
						"sugang_string_time"+" TEXT,"+
						"sugang_starttime"+" TEXT,"+
						"sugang_endtime"+" TEXT,"+
						"sugang_sub_code"+" TEXT,"+
						"day"+" TEXT"+
						");");

		    			mysqlDB.execSQL("drop table if exists newtimetable");
				    	mysqlDB.execSQL("create table if not exists newtimetable("+
						"sun"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
						"sugang_code"+" TEXT,"+
						"sugang_name"+" TEXT,"+
						"professor_name"+" TEXT,"+
						"class_room"+" TEXT,"+
						"sugang_string_time"+" TEXT,"+
						"sugang_starttime"+" TEXT,"+
						"sugang_endtime"+" TEXT,"+
						"sugang_sub_code"+" TEXT,"+
						"day"+" TEXT"+
						");");
		    			
						// First pass: j picks a weekday, i a lesson, and k one of its numbered
						// "sugang_order_k" meeting slots (1..19). Each slot whose resolved date
						// equals getCurWeek(j) becomes one row, with day stored as the digit j.
						int i,j,k;
						String day="";
						String chk="1";
						
						// collect this week's lessons of each day (Monday..Saturday) into newtimetable1
						for(j=1;j<7;j++)
						{
							if(j==1)
								day=getText(R.string.timetable_string1).toString();
							else
								day="";
							if(j==2)
								day=getText(R.string.timetable_string2).toString();
							if(j==3)
								day=getText(R.string.timetable_string3).toString();
							if(j==4)
								day=getText(R.string.timetable_string4).toString();
							if(j==5)
								day=getText(R.string.timetable_string5).toString();
							if(j==6)
								day=getText(R.string.timetable_string6).toString();
							if(j==7)
								day=getText(R.string.timetable_string7).toString();
	
							String prevday="";
							String prevtcode="";
							chk="";
							// value and prevend feed the block id the same way as in the second
							// pass. Because lessons arrive in server order here, the second pass
							// recomputes the ids from sorted rows.
							int value=0,prevend=0;
							
							for(i=0;i<array_num;i++)
							{
								for(k=1;k<20;k++)
								{
									if(array.getJSONObject(i).has("sugang_order_"+Integer.toString(k)+"_date"))
									{
										String sgtime=array.getJSONObject(i).getString("sugang_starttime");
										String setime=array.getJSONObject(i).getString("sugang_endtime");
										String room=array.getJSONObject(i).getString("class_room");
										String orderdate=array.getJSONObject(i).getString("sugang_order_"+Integer.toString(k)+"_date");
										String mdate=array.getJSONObject(i).getString("sugang_order_"+Integer.toString(k)+"_modify_date");
										String mstime=array.getJSONObject(i).getString("sugang_order_"+Integer.toString(k)+"_modify_stime");
										String metime=array.getJSONObject(i).getString("sugang_order_"+Integer.toString(k)+"_modify_etime");
										String mroom=array.getJSONObject(i).getString("sugang_order_"+Integer.toString(k)+"_modify_room");
										
										// a modified lesson replaces the original date, times and room
										String cdate;
										// "00000000" means no changed date. Otherwise the last
										// four characters are compared with getCurWeek's MMdd, so
										// orderdate must be MMdd too. A changed time of "0000" or a
										// room that is empty or the text "null" falls back to the
										// original value.
										if(!mdate.equals("00000000"))
											cdate=mdate.substring(4,8);
										else
											cdate=orderdate;
										if(mstime.equals("0000"))
											mstime=sgtime;
										if(metime.equals("0000"))
											metime=setime;
										if(mroom==null || mroom.equals("null") || mroom.equals(""))
											mroom=room;
										
										if(cdate.equals(getCurWeek(j)))
										{
											if(day.equals(prevday))
											{
												chk="2";
											}
											else
											{
												prevday=day;
												chk="1";
											}
											
											String sugang_code=array.getJSONObject(i).getString("sugang_code");
											// Codes are split on "-". tcode is every part but the
											// last, for example "ABC-101-01" gives "ABC-101".
											// subcode is the third part only when there are at
											// least four parts; otherwise it is the whole code.
											String []arrayStr=sugang_code.split("-");
											String subcode="";
											if(3<arrayStr.length)
												subcode=arrayStr[2];
											else
												subcode=sugang_code;
											String tcode=sugang_code;
											if(arrayStr.length!=0)
											{
												tcode=arrayStr[0];
												for(int n=1;n<arrayStr.length-1;n++)
												{
													tcode=tcode+"-"+arrayStr[n];
												}
											}
											
											// Times become minutes since midnight, for example
											// "0930" is 9*60+30 = 570, so the gap from the
											// previous lesson's end can be measured.
											int sis=0;
											if(metime.length()>3)
												sis=Integer.parseInt(mstime.substring(0,2))*60+Integer.parseInt(mstime.substring(2,4));
											
											int ses=Integer.parseInt(metime.substring(0,2))*60+Integer.parseInt(metime.substring(2,4));
											
											// A new course starts a new block. The same course
											// continues the block only if it starts within 20
											// minutes of the previous end. For example, an end at
											// 590 (09:50) and a start at 600 (10:00) differ by 10,
											// so both share one block id.
											if(!prevtcode.equals(tcode))
											{
												value++;
												prevtcode=tcode;
											}
											else
											{
												Log.e("int",Integer.toString(sis-prevend));
												if(Math.abs(sis-prevend)>20)
													value++;
											}
											
											// The id, for example "ABC-1012", goes into
											// sugang_sub_code, which timetable_refresh groups on
											// to draw one tile per block.
											String blockid=tcode+Integer.toString(value);
											mysqlDB.execSQL("insert into newtimetable1(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_sub_code,day ) values(?,?,?,?,?,?,?,?,?);",
													new Object[]{sugang_code,
													array.getJSONObject(i).getString("sugang_name"),
													array.getJSONObject(i).getString("professor_name"),
													mroom,
													array.getJSONObject(i).getString("sugang_string_time"),
													mstime,
													metime,
													blockid,
													Integer.toString(j)});
											
											prevend=ses;
										}
									}
								}
							}
						}
		    			
		    			// Column indexes used below follow the table's order: 0 sun, 1 code, 2
		    			// name, 3 professor, 4 room, 5 time text, 6 start, 7 end, 8 block id, 9
		    			// day. Ordering by the zero-padded "HHmm" text sorts the times correctly.
		    			Cursor mysqllist= mysqlDB.rawQuery("select * from newtimetable1 order by day,sugang_starttime ", null);
		    			mysqllist.moveToFirst();		    			
		    			
		    			// Second pass over rows sorted by day and start time. It copies each row
		    			// into newtimetable with a block id from the same 20-minute rule, now
		    			// applied to lessons in time order, and builds the matching Feed items.
		    			String prevtcode="";
		    			int value=0,prevend=0;
		    			for (k = 0; k < mysqllist.getCount(); k++)
		    			{
		    				String sgtime=mysqllist.getString(6);
		    				String setime=mysqllist.getString(7);
		    				String room=mysqllist.getString(4);
		    				String ppname=mysqllist.getString(3);
		    				
		    				String sugang_code=mysqllist.getString(1);
		    				String sugang_name=mysqllist.getString(2);
		    				String sugang_string_time=mysqllist.getString(5);
		    				String pday=mysqllist.getString(9);
		    				
							String []arrayStr=sugang_code.split("-");
							
							String subcode;
							if(3<arrayStr.length)
								subcode=arrayStr[2];
							else
								subcode=sugang_code;										
							
							String tcode=sugang_code;
							if(arrayStr.length!=0)
							{
								tcode=arrayStr[0];
								for(int n=1;n<arrayStr.length-1;n++)
								{
									tcode=tcode+"-"+arrayStr[n];
								}
								
							}
							
		    				int sis=0;
							
							if(setime.length()>3)
								sis=Integer.parseInt(sgtime.substring(0,2))*60+Integer.parseInt(sgtime.substring(2,4));
							
							int ses=Integer.parseInt(setime.substring(0,2))*60+Integer.parseInt(setime.substring(2,4));
							

		 					if(!prevtcode.equals(tcode))
							{
								value++;
								prevtcode=tcode;
							}
		 					else
		 					{
								Log.e("int",Integer.toString(sis-prevend));
								
	        					if(Math.abs(sis-prevend)>20)
									value++;
		 					}

							// Block ids are only compared within a day by timetable_refresh, which
							// filters on both block id and day.
							String blockid=tcode+Integer.toString(value);
							String sql="insert into newtimetable(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_sub_code,day ) values(?,?,?,?,?,?,?,?,?);";
							Log.e("sql",sql);
							mysqlDB.execSQL(sql, new Object[]{sugang_code,sugang_name,ppname,room,sugang_string_time,sgtime,setime,blockid,pday});

							if(pday.equals("1"))
								day=getText(R.string.timetable_string1).toString();
							else
								day="";
							if(pday.equals("2"))
								day=getText(R.string.timetable_string2).toString();
							if(pday.equals("3"))
								day=getText(R.string.timetable_string3).toString();
							if(pday.equals("4"))
								day=getText(R.string.timetable_string4).toString();
							if(pday.equals("5"))
								day=getText(R.string.timetable_string5).toString();
							if(pday.equals("6"))
								day=getText(R.string.timetable_string6).toString();
							if(pday.equals("7"))
								day=getText(R.string.timetable_string7).toString();

							// A day's first row shows the day's name, its other rows follow on.
							chk=(m_orders.isEmpty() || !m_orders.get(m_orders.size()-1).getweek().equals(day)) ? "1" : "2";

		 					// The list title adds the course's subcode and the main_string1 text
		 					// in parentheses, for example name + "(01" + suffix + ")".
		 					Feed tempitem=new Feed(sugang_name+"("+subcode+getText(R.string.main_string1)+")",
							sgtime,
							setime,
							room,
							ppname,
							day,
							chk
							);

							m_orders.add(tempitem);
							
		    				mysqllist.moveToNext();										
							
    						prevend=ses;
		    			}
		    			mysqllist.close();
						mysqlDB.close();
						
						// Draws the grid from the newtimetable rows just written. It runs before
						// the adapter is attached below.
						timetable_refresh();
					}
					
					if(m_orders !=null)
					{
						// Only the list view is refreshed here; the grid was already built by
						// timetable_refresh.
						m_adapter = new FeedAdapter(getApplicationContext(), R.layout.sub2item, m_orders);
						
						mylistview.setDividerHeight(1); 
						mylistview.setAdapter(m_adapter); 	
						m_adapter.notifyDataSetChanged();
					}	
				} catch (JSONException e) {
					Log.e("shin",e.getMessage());
					// A lesson missing a field stops the rebuild before its close call.
					if(mysqlDB!=null)
						mysqlDB.close();
					toastshow(getText(R.string.all_message1).toString());
				}
				
		   }
		   // Network errors and timeouts (25 s) show a message and close the screen, so no partial
		   // timetable stays on view.
		   @Override
		   public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
		   {
			   
				toastshow(getText(R.string.all_message2).toString());
				finish();
				
		   }
		  });	
		
				

	}
	/**
	 * Fills the five weekday headers with dates from getCurWeek, then builds each Monday..Friday
	 * column from newtimetable. Day 6 rows are stored but not drawn. Each column is a stack in
	 * time order: a spacer for the gap, a tile for the block, and a final spacer up to 24:00.
	 * Heights are in tenth-hour units, 80 = 08:00 and 240 = 24:00.
	 */
	public void timetable_refresh()			
	{
		text1011.setText(getText(R.string.sub3_string1).toString()+"\n"+getCurWeek(1).substring(0, 2)+"/"+getCurWeek(1).substring(2, 4));
		text1012.setText(getText(R.string.sub3_string2).toString()+"\n"+getCurWeek(2).substring(0, 2)+"/"+getCurWeek(2).substring(2, 4));
		text1013.setText(getText(R.string.sub3_string3).toString()+"\n"+getCurWeek(3).substring(0, 2)+"/"+getCurWeek(3).substring(2, 4));
		text1014.setText(getText(R.string.sub3_string4).toString()+"\n"+getCurWeek(4).substring(0, 2)+"/"+getCurWeek(4).substring(2, 4));
		text1015.setText(getText(R.string.sub3_string5).toString()+"\n"+getCurWeek(5).substring(0, 2)+"/"+getCurWeek(5).substring(2, 4));

		SQLiteDatabase mysqlDB=openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);

        // Created if absent so the queries below still work when the grid is built before any
        // fetch has written the table.
        mysqlDB.execSQL("create table if not exists newtimetable("+
		"sun"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
		"sugang_code"+" TEXT,"+
		"sugang_name"+" TEXT,"+
		"professor_name"+" TEXT,"+
		"class_room"+" TEXT,"+
		"sugang_string_time"+" TEXT,"+
		"sugang_starttime"+" TEXT,"+
		"sugang_endtime"+" TEXT,"+
		"sugang_sub_code"+" TEXT,"+
		"day"+" TEXT"+
		");");
        // Earliest drawn start across all five days, in tenth-hour units. 240 means no block was
        // seen.
        int startt=240;
        for(int k=1;k<6;k++)
        {
        	Cursor mysqllist= mysqlDB.rawQuery("select sugang_sub_code from newtimetable where day='"+Integer.toString(k)+"' group by sugang_sub_code "+" order by sugang_starttime", null);
			mysqllist.moveToFirst();		
			
			Log.e("1cnt",Integer.toString(mysqllist.getCount()));
			
			int filledto=80; // 08:00
			
			for(int i=0;i<mysqllist.getCount();i++)
			{
        		// Merges every row of one block on one day into a single span from its earliest
        		// start to its latest end, for example 09:00-09:50 and 10:00-10:50 become one
        		// 09:00-10:50 tile.
        		Cursor list= mysqlDB.rawQuery("select sugang_code,sugang_name,professor_name,class_room,min(sugang_starttime),max(sugang_endtime),sugang_sub_code from newtimetable where sugang_sub_code=? and day=? group by sugang_sub_code", new String[]{mysqllist.getString(0),Integer.toString(k)});		
				
				list.moveToFirst();		
				
				if(list.getCount()!=0)
				{
					Log.e("sugang_sub_code",list.getString(6));
				
					int startunit=Integer.parseInt(list.getString(4).substring(0,2))*10;
					// Times map to a scale of 10 units per hour, with minutes cut to whole tens
					// before scaling. For "0930": 9*10 = 90, then 30/10 = 3, and (int)(3*1.67) =
					// 5, so startunit = 95. For "0950": (int)(5*1.67) = 8, so 98.
					startunit=startunit+(int)((Integer.parseInt(list.getString(4).substring(2,4))/10)*1.67);
					
					int endunit=Integer.parseInt(list.getString(5).substring(0,2))*10;
					endunit=endunit+(int)((Integer.parseInt(list.getString(5).substring(2,4))/10)*1.67);
					
					if(startt>=startunit)
						startt=startunit;
					
					// A block is drawn only if it starts at or after the end of the previous one.
					// Blocks that overlap it, or that start before 08:00 (startunit < 80), are skipped.
					if(filledto<=startunit)
					{
						// Dialog text for the tile: course name, start and end as "HH:mm~HH:mm",
						// professor and room.
						String sangtext=getText(R.string.sub3_string10).toString()+" : "+list.getString(1)+"\n"+getText(R.string.sub3_string11).toString()+" : "+list.getString(4).substring(0,2)+":"+list.getString(4).substring(2,4)+"~"+list.getString(5).substring(0,2)+":"+list.getString(5).substring(2,4)+"\n"+
						getText(R.string.chmsg_str63).toString()+" : "+list.getString(2)+"\n"+
						getText(R.string.sub3_string12).toString()+" : "+list.getString(3)
						;
						
						// A zero gap (a block starting exactly where the last ended) adds no
						// spacer, because addsay skips size 0.
						addsay(k,startunit-filledto);
						addtime(k,endunit-startunit,list.getString(1),list.getString(3),sangtext);						
						filledto=endunit;
						
					}
				}
	
				list.close();
				
				mysqllist.moveToNext();	
			}
			mysqllist.close();
			
			
			// 1440/6 = 240 units, the 24:00 line, so the trailing spacer fills the rest of the
			// column. For example, an end at 18:50 is 180 + (int)(5*1.67) = 188, giving a 52-unit
			// spacer.
			addsay(k,1440/6-filledto);
        }

		mysqlDB.close();
		
		
		Log.e("yachk",Integer.toString(startt));
		// 150 units is 15:00. When no block starts earlier, the grid scrolls to the bottom.
		if(startt>150)
		{
			scr1.fullScroll(View.FOCUS_DOWN);
		}

		// Queues the snapshot in bthandler after the new views have been added to the columns.
		bthandler.sendEmptyMessageDelayed(0,500);
				
	}
    /**
     * Converts pixels to dp by dividing by densityDpi/160. For example, 300 px at 480 dpi is 300 /
     * 3 = 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
    
	/**
	 * Adds an empty time0 spacer of size tenth-hour units to column col (1..5). Pixel height is
	 * col1's height * size / 160, because a column spans 160 units from 08:00 to 24:00. For
	 * example, 1600 px and 15 units gives 150 px. Columns outside 1..5 and size 0 add nothing.
	 */
	public void addsay(int col,int size)  
	{
		Log.e("addsay",Integer.toString(col)+":"+Integer.toString(size));
		LinearLayout scol=null;
		
		if(col==1)			
			scol=col1;
		if(col==2)			
			scol=col2;
		if(col==3)			
			scol=col3;
		if(col==4)			
			scol=col4;
		if(col==5)			
			scol=col5;	
		int col1height=col1.getHeight();
		int cnt=(int)((col1height/160f)*size);
		Log.e("height",Integer.toString(col1height));
		Log.e("cnt",Integer.toString(cnt));
		
        
		if(col<=5 && col>=1)
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,cnt);
	        LinearLayout tBtn = new LinearLayout(this);
	        tBtn.setOrientation(LinearLayout.VERTICAL);
	        tBtn.setLayoutParams(param);
	        tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time0));
	        
	        if(size!=0)
	        {
	        	scol.addView(tBtn);
	        }
		}
	}
		
	/**
	 * Cycles 1..15 across every tile ever added. Because it is static, the sequence carries on
	 * across refreshes and instances. The same index picks both the room text colour and the
	 * matching time drawable.
	 */
	static int imgsun=0;
	/**
	 * Adds one coloured tile of size tenth-hour units to column col, scaled like addsay. The title
	 * sits above the room with equal weight, and tapping either shows sangtext in a dialog whose
	 * button only closes it.
	 */
	public void addtime(int col,int size,String title,String room,final String sangtext)  
	{
		imgsun++;
		if(imgsun>15)
			imgsun=1;
		Log.e("addtime",Integer.toString(col)+":"+Integer.toString(size)+":"+title+":"+room);
		LinearLayout acol=null;
		int col1height=col1.getHeight();
		int cnt=(int)((col1height/160f)*size);
		Log.e("cnt",Integer.toString(cnt));
		
		if(col==1)			
			acol=col1;
		if(col==2)			
			acol=col2;
		if(col==3)			
			acol=col3;
		if(col==4)			
			acol=col4;
		if(col==5)			
			acol=col5;		
		
		if(col<=5 && col>=1)
		{
	        // Equal weights split the tile's height between the title and the room.
	        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                1.0f
	                );
	        
	        TextView titleView = new TextView(this);
	        titleView.setLayoutParams(param3);  
	        titleView.setGravity(Gravity.CENTER|Gravity.BOTTOM);
	        titleView.setText(title);
	        titleView.setTextColor(Color.parseColor("#000000"));
	        titleView.setTextSize(11);
	        titleView.setTypeface(null,Typeface.BOLD);
	        titleView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(timetable3.this)
					.setTitle(getText(R.string.main_menu6).toString())
					.setMessage(sangtext)
					.setIcon(R.drawable.icon)
					 .setPositiveButton(getText(R.string.main_string6).toString(), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
					    })
					.show();
					
				}
			});	        
	        
	        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT,
	                1.0f
	                );	        
	
	        TextView roomView = new TextView(this);
	        roomView.setLayoutParams(param2);    
	        roomView.setGravity(Gravity.CENTER|Gravity.TOP);
	        roomView.setText(room);

        	switch(imgsun)
	        {
		        case 1:
        			roomView.setTextColor(Color.parseColor("#9B2D2A"));
		        	break;
		        case 2:
        			roomView.setTextColor(Color.parseColor("#498113"));
		        	break;
		        case 3:
        			roomView.setTextColor(Color.parseColor("#2D4D91"));
		        	break;
		        case 4:
        			roomView.setTextColor(Color.parseColor("#A15329"));
		        	break;
		        case 5:
        			roomView.setTextColor(Color.parseColor("#3D853D"));
		        	break;
		        case 6:
        			roomView.setTextColor(Color.parseColor("#5046A4"));		  
		        	break;
		        case 7:
		        	roomView.setTextColor(Color.parseColor("#C0943A"));	  
		        	break;
		        case 8:
		        	roomView.setTextColor(Color.parseColor("#1C7958"));
		        	break;
		        case 9:	
		        	roomView.setTextColor(Color.parseColor("#583881")); 
		        	break;
		        case 10:
		        	roomView.setTextColor(Color.parseColor("#B8A334"));	
		        	break;
		        case 11:
        			roomView.setTextColor(Color.parseColor("#2B939D"));	        	
		        	break;
		        case 12:
        			roomView.setTextColor(Color.parseColor("#8F469A"));	
		        	break;
		        case 13:
        			roomView.setTextColor(Color.parseColor("#839F2B"));	
		        	break;
		        case 14:
        			roomView.setTextColor(Color.parseColor("#2B658B"));	
		        	break;
		        case 15:
        			roomView.setTextColor(Color.parseColor("#6F6F6F"));	
		        	break;
			}
        	
	        roomView.setTextSize(10);
	        roomView.setSingleLine(true);
	        roomView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(timetable3.this)
					.setTitle(getText(R.string.main_menu6).toString())
					.setMessage(sangtext)
					.setIcon(R.drawable.icon)
					 .setPositiveButton(getText(R.string.main_string6).toString(), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
					    })
					.show();
					
				}
			});	        
	        
	        

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,cnt);
	        LinearLayout tBtn = new LinearLayout(this);
	        tBtn.setOrientation(LinearLayout.VERTICAL);
	        tBtn.setLayoutParams(param);
	        
	        switch(imgsun)
	        {
		        case 1:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time1));  
		        	break;
		        case 2:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time2));  
		        	break;
		        case 3:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time3));  
		        	break;
		        case 4:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time4));  
		        	break;
		        case 5:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time5));  
		        	break;
		        case 6:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time6));  
		        	break;
		        case 7:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time7));  
		        	break;
		        case 8:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time8));  
		        	break;
		        case 9:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time9));  
		        	break;
		        case 10:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time10));  	
		        	break;
		        case 11:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time11));  
		        	break;
		        case 12:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time12));  
		        	break;
		        case 13:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time13));  	
		        	break;
		        case 14:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time14));  			
		        	break;
		        case 15:
		        	tBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time15));  		
		        	break;	
	        }
	        
	        tBtn.addView(titleView);
	        tBtn.addView(roomView);
	        
			// Added after the spacer from addsay, so the column's child order is the time order.
			acol.addView(tBtn);
		}
	}
	
	/**
	 * Formats "HHmm" in 12-hour form. Hours below 12 keep their two digits, for example "0930"
	 * becomes "AM 09:30". 12 becomes "PM 12:mm", and later hours subtract 12 with zero padding,
	 * for example "1430" becomes "PM 02:30". The input must have at least four characters with
	 * numeric hours.
	 */
	public String timechange(String sgtime)
	{
		String tempstime="";
		String valueh=sgtime.substring(0,2);
		String valuem=sgtime.substring(2,4);
		if(Integer.parseInt(valueh)<12)
		{
			tempstime="AM "+valueh+":"+valuem;
		}
		else if(Integer.parseInt(valueh)==12)
		{
			tempstime="PM 12:"+valuem;
		}
		else
		{
			if((Integer.parseInt(valueh)-12)<10)
				tempstime="PM 0"+Integer.toString(Integer.parseInt(valueh)-12)+":"+valuem;
			else
				tempstime="PM "+Integer.toString(Integer.parseInt(valueh)-12)+":"+valuem;
		}
		
		return tempstime;
	}
	
	/**
	 * Returns false, so touches are never consumed and still reach the views' own handlers.
	 */
	public boolean onTouch(View v, MotionEvent event) 
	 {   
		 return false;
	 }
	
    /**
     * Returns true when neither mobile nor Wi-Fi reports CONNECTED, after showing chmsg_str4, and
     * false when a connection is up. The mobile state is checked only when the device reports a
     * mobile network; otherwise only Wi-Fi decides.
     */
    public boolean get_internet()
    {
    	try
    	{
        	ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 

            // Any exception while checking returns false, so the fetch still goes ahead.
            if(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null)
            { 
            	NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 

            	if(mobile== NetworkInfo.State.CONNECTED ||
                	manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)
            	{
            	}
            	else
            	{
            		toastshow(getText(R.string.chmsg_str4).toString());
            		return true;
                }
            } 
            else 
            { 
            	if(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)
            	{
            	}
            	else
            	{
            		toastshow(getText(R.string.chmsg_str4).toString());
            		return true;
                }
            }
    	}catch(Exception e)
    	{
    		
    	}
    	
       return false;
    }
    
}
