/*
 * Shows one row per course with attendance counts and a warning bar, read from the local SQLite
 * table jido_student in database xid_menu. onResume calls listshow, which reads that table into
 * SFeed objects that FeedAdapter draws. The refresh button calls getstudenttime2, which posts a
 * key built by shinc from an empty JSON object and runs the reply through shinc.sdecrypt. It then
 * parses the "rollbook" array and rebuilds jido_student, merging items into course keys and
 * storing a warning level from 0 to 4. It ends by calling listshow again, so the screen always
 * reflects the table.
 */
package com.zalverio.dgu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Absence_Status extends Activity implements View.OnTouchListener
{
	/**
	 * Assigned only in onCreateDialog, which runs when showDialog(DEFAULT_PROGRESS_BAR) is called,
	 * so the HTTP callbacks can dismiss it only after getstudenttime2 has shown it.
	 */
	ProgressDialog dlgProgress;
	Button backbutton,refreshbtn;
	static CheckBox secheck1;
	static String sugang_student_id="";
	static int ppos;
	static boolean [] checkpv;
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog; all three
	 * must use the same value.
	 */
	final int DEFAULT_PROGRESS_BAR = 1; 
	/**
	 * Helper whose sencrypt builds the request "key" and whose sdecrypt turns the raw reply into
	 * the JSON text that getstudenttime2 parses.
	 */
	kisa shinc;
	Toast t;
    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    public void toastshow(String str)
    {
        if (t == null)
          t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        else
          t.setText(str);
        t.show();
    }
	/**
	 * Wires the views; no data is loaded here, because onResume runs after onCreate and calls
	 * listshow.
	 */
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.allchlist);
		backbutton = (Button)this.findViewById(R.id.backbutton);
		refreshbtn = (Button)this.findViewById(R.id.refreshbtn);
		shinc=new kisa();
		mylistview = (ListView)this.findViewById(R.id.mlist);
		mylistview.setOnItemClickListener(itemClickListener);
		backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	Absence_Status.this.finish();
            }
        });
		// A manual refresh is the only path in this class that fetches from the server; without it
		// the list shows only what an earlier refresh stored.
		refreshbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            
            	getstudenttime2();          
            }
        });
		
     };
     /**
      * Replaced by a new adapter on every listshow call, so the list is always bound to the latest
      * m_orders.
      */
     FeedAdapter m_adapter;
     ListView mylistview;
     private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener()
     {
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
			 // item clicks have no action
          };
     };
     ArrayList<SFeed> m_orders;
     /**
      * Reloads from the local table each time the screen returns to the foreground, so data stored
      * while away is shown without a network call.
      */
     public void onResume()
     {
    	 super.onResume();
         Log.e("start3","start3");
     	listshow();
     };
     /**
      * Rebuilds m_orders from jido_student and binds a fresh adapter. An empty table gives an
      * empty list, and there is no network access here.
      */
     public void listshow()
     {
    	 m_orders = new ArrayList<SFeed>(1);	
    	 m_orders.clear();
    	 SQLiteDatabase db = openOrCreateDatabase("xid_menu",MODE_PRIVATE,null);
		 // Creating the table if it is missing lets the select below succeed on a first launch,
		 // before any refresh has stored data; the list is then empty.
		 db.execSQL("create table if not exists jido_student (sun INTEGER PRIMARY KEY AUTOINCREMENT,"
		          +"sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,"
		          +"totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,"
		           +"gubun TEXT);"
		           );
		 
		 // gubun holds a single digit from "0" to "4", so text ordering matches numeric order and
		 // the rows with the highest warning level come first.
		 Cursor c = db.rawQuery("select * from jido_student order by gubun DESC", null);
	 	 c.moveToFirst();
	 	 if(c.getCount()>0)
	 	 {
    		for(int i=0; i<c.getCount(); i++)
    		{
    		   	// Column indexes follow the table layout: 0 sun, 1 sugang_dcode, 2 sugang_code, 3
    		   	// name, 4 professor, 5 to 9 the counts, 10 gubun. SFeed's sugang_code therefore
    		   	// receives the merged course key from column 1, not the full code in column 2.
    		   	SFeed feed=new SFeed(c.getString(1),c.getString(3),
    		   			c.getString(4),c.getString(5),c.getString(6),
    		   			c.getString(7),c.getString(8),c.getString(9),
    		   			c.getString(10));
    		   	m_orders.add(feed);
    		   	c.moveToNext();
    		}	
    	}
	 	 c.close();
	 	 db.close(); 
    	 // The adapter holds m_orders itself, so a later change to that list shows up only after
    	 // notifyDataSetChanged.
    	 m_adapter = new FeedAdapter(getApplicationContext(), R.layout.absence_status_item,m_orders);
		 mylistview.setDividerHeight(1);
		 mylistview.setAdapter(m_adapter);	
         m_adapter.notifyDataSetChanged();    	 
     }
	/**
	 * Row model for the list: one merged course with its name, professor, five count strings and
	 * the warning level, all kept as text exactly as stored in jido_student.
	 */
	class SFeed 
	{
		private String sugang_code,sugang_name,professor_name;
		private String totsu,chsu,ggsu,ghsu,misu,gubun;
    	   
      	 	/**
      	 	 * Argument order must match the column order read in listshow: key, name, professor,
      	 	 * then totsu, chsu, ggsu, ghsu, misu and gubun.
      	 	 */
      	 	public SFeed(String sugang_code,String sugang_name,String professor_name,
      	 			String totsu,String chsu,String ggsu,
      	 			String ghsu,String misu,String gubun) 
          {
      		this.sugang_code=sugang_code;
      		this.sugang_name=sugang_name;
      		this.professor_name=professor_name;
      		this.totsu=totsu;
      		this.chsu=chsu;
      		this.ggsu=ggsu;
      		this.ghsu=ghsu;
      		this.misu=misu;
      		this.gubun=gubun;
          }
        public String getsugang_code()
        {
        	return sugang_code;  
        }
        public String getsugang_name()
        {        	
        	return sugang_name; 
        }
        public String getprofessor_name()
        {        	
        	return professor_name; 
        }
        public String gettotsu()
        {        	
        	return totsu; 
        }
        public String getchsu()
        {        	
        	return chsu; 
        }
        public String getggsu()
        {        	
        	return ggsu; 
        }
        public String getghsu()
        {        	
        	return ghsu; 
        }
        public String getmisu()
        {        	
        	return misu; 
        }
        public String getgubun()
        {        	
        	return gubun; 
        }
        public void setsugang_code(String sugang_code)
        {
           this.sugang_code = sugang_code;
        }
        public void setsugang_name(String sugang_name)
        {
           this.sugang_name = sugang_name;
        }
        public void setprofessor_name(String professor_name)
        {
           this.professor_name = professor_name;
        }
        public void settotsu(String totsu)
        {
           this.totsu = totsu;
        }
        public void setchsu(String chsu)
        {
           this.chsu = chsu;
        }
        public void setggsu(String ggsu)
        {
           this.ggsu = ggsu;
        }
        public void setghsu(String ghsu)
        {
           this.ghsu = ghsu;
        }
        public void setmisu(String misu)
        {
           this.misu = misu;
        }
        public void setgubun(String gubun)
        {
           this.gubun = gubun;
        }
	};
	/**
	 * Holder for fourteen strings supplied through its constructor. Each value can be read back or
	 * replaced through a matching getter or setter.
	 */
	class Feed {
  	   
      	 	private String chul_mi_percentage,week_cnt,sugang_student_name,sugang_student_id
      	 			,sugang_bundle_code
      	  ,sugang_sub_code
      	  ,chul_mi_num
      	  ,absent_cnt
      	  ,sugang_class
      	  ,student_absent_status_num
      	  ,honam_Student_AttendList
      	  ,week_total_cnt
      	  ,sugang_semester_num,sugang_gubu;
      	 		
          public Feed(String chul_mi_percentage,String week_cnt,String sugang_student_name,
          String sugang_student_id,String sugang_bundle_code,String sugang_sub_code,String chul_mi_num,
          String absent_cnt,String sugang_class,
          String student_absent_status_num,
          String honam_Student_AttendList,
          String week_total_cnt,
          String sugang_semester_num,
          String sugang_gubu
          	
          
          ) 
          {
              this.chul_mi_percentage = chul_mi_percentage;
              this.week_cnt = week_cnt;
              this.sugang_student_name= sugang_student_name;
              this.sugang_student_id= sugang_student_id;
              this.sugang_bundle_code=sugang_bundle_code;
              this.sugang_sub_code=sugang_sub_code;
              this.chul_mi_num=chul_mi_num;
              this.absent_cnt=absent_cnt;
              this.sugang_class=sugang_class;
              this.student_absent_status_num=student_absent_status_num;
              this.honam_Student_AttendList=honam_Student_AttendList;
              this.week_total_cnt=week_total_cnt;
              this.sugang_semester_num=sugang_semester_num;
              this.sugang_gubu=sugang_gubu;
          }
          public String getchul_mi_percentage()
          {
        	  return chul_mi_percentage;  
          }
          public String getweek_cnt()
          {        	
        	  return week_cnt; 
          }
          public String getsugang_student_name()
          {        	
        	  return sugang_student_name; 
          }
          public String getsugang_student_id()
          {        	
        	  return sugang_student_id;  
          }
          public String getsugang_bundle_code()
          { 
        	  return sugang_bundle_code; 	
          }
          public String getsugang_sub_code()
          {        	
        	  return sugang_sub_code;  
          }
          public String getchul_mi_num()
          {        	
        	  return chul_mi_num;  
          }
          public String getabsent_cnt()
          {        	
        	  return absent_cnt; 
          }
          public String getsugang_class()
          {        	
        	  return sugang_class; 
          }
          public String getstudent_absent_status_num()
          {        	
        	  return student_absent_status_num;  
          }
          public String gethonam_Student_AttendList()
          {        	
        	  return honam_Student_AttendList;
          }
          public String getweek_total_cnt()
          {        	
        	  return week_total_cnt; 
          }
          public String getsugang_semester_num()
          {        	
        	  return sugang_semester_num; 
          }
          public String getsugang_gubu()
          {        	
        	  return sugang_gubu;	 
          }
          
          
             
          public void setchul_mi_percentage(String chul_mi_percentage)
          {
              this.chul_mi_percentage = chul_mi_percentage;
          }
          public void setweek_cnt(String week_cnt)
          {
              this.week_cnt = week_cnt;
          }
          public void setsugang_student_name(String sugang_student_name)
          {
              this.sugang_student_name = sugang_student_name;
          }
          public void setsugang_student_id(String sugang_student_id)
          {
        	  this.sugang_student_id= sugang_student_id;
          }
          public void setsugang_bundle_code(String sugang_bundle_code)
          {
        	  this.sugang_bundle_code=sugang_bundle_code;
          }
          
          public void setsugang_sub_code(String sugang_sub_code)
          {
        	  this.sugang_sub_code=sugang_sub_code;
          }
          public void setchul_mi_num(String chul_mi_num)
          {
        	  this.chul_mi_num=chul_mi_num;
          }
          public void setabsent_cnt(String absent_cnt)
          {
        	  this.absent_cnt=absent_cnt;
          }
          public void setsugang_class(String sugang_class)
          {
        	  this.sugang_class=sugang_class;
          }
          public void setstudent_absent_status_num(String student_absent_status_num)
          {
        	  this.student_absent_status_num=student_absent_status_num;
          }
          public void sethonam_Student_AttendList(String honam_Student_AttendList)
          {
        	  this.honam_Student_AttendList=honam_Student_AttendList;
          }
          public void setweek_total_cnt(String week_total_cnt)
          {
        	  this.week_total_cnt=week_total_cnt;
          }
          public void setsugang_semester_num(String sugang_semester_num)
          {
        	  this.sugang_semester_num=sugang_semester_num;
          }
          public void setsugang_gubu(String sugang_gubu)
          {
        	  this.sugang_gubu=sugang_gubu;
          }
          
          
      };
      /**
       * Draws each SFeed as one absence_status_item row: course name, a line of counts, and a bar
       * image with a label chosen by the warning level.
       */
      private class FeedAdapter extends ArrayAdapter<SFeed>
      {
          private ArrayList<SFeed> items;

          public FeedAdapter(Context context, int textViewResourceId,ArrayList<SFeed> items) 
          {
                  super(context, textViewResourceId, items);
                  this.items = items;
          }
          /**
           * Each call inflates a new row from absence_status_item and fills it from the SFeed at
           * the same position. If nametext is missing from the layout, the row stays unfilled.
           */
          public View getView(int position, View convertView, ViewGroup parent) 
          {
              View v = convertView;
              SFeed p = items.get(position);
              if (v == null)
              {
                  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  v = vi.inflate(R.layout.absence_status_item, null);
              }
              LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              v = vi.inflate(R.layout.absence_status_item, null);
              if (p != null) 
              {
            	 
                  TextView tt = (TextView) v.findViewById(R.id.nametext);
                  TextView st = (TextView) v.findViewById(R.id.subtext1);
                  ImageView cimg = (ImageView)v.findViewById(R.id.comimage);
                  TextView chtext = (TextView) v.findViewById(R.id.chtext);
                  if (tt != null) 
                  {
                             tt.setText(p.getsugang_name());                            
                             // Labels read total periods, attendance, late, absence and
                             // unrecorded. They are paired in that order with totsu, chsu, ggsu,
                             // ghsu and misu, so ghsu is the value shown under the absence label.
                             st.setText(
                    				"총교시"+p.gettotsu()+"  출석"+p.getchsu()+"  지각"+p.getggsu()+"  결석"+p.getghsu()+"  미출결"+p.getmisu()
                    				);
                             chtext.setText("");
             				
             				Bitmap bar_empty = BitmapFactory.decodeResource(getResources(), R.drawable.bar_empty);
             				Bitmap bar_01 = BitmapFactory.decodeResource(getResources(), R.drawable.bar_01);
             				Bitmap bar_02 = BitmapFactory.decodeResource(getResources(), R.drawable.bar_02);
             				Bitmap bar_03 = BitmapFactory.decodeResource(getResources(), R.drawable.bar_03);
             				Bitmap bar_04 = BitmapFactory.decodeResource(getResources(), R.drawable.bar_04);
             				
             				
                         	// Levels 0 and 1 show only a bar. Levels 2, 3 and 4 add the labels
                         	// caution, warning and danger in grey, indigo and pink. Any other
                         	// value leaves the image and label as the layout sets them.
                         	if(p.getgubun().equals("0"))
                         	{
                         		cimg.setImageBitmap(bar_empty);
                         		chtext.setText("");
                         	}
                         	if(p.getgubun().equals("1"))
                         	{
                         		cimg.setImageBitmap(bar_01);
                         		chtext.setText("");
                         	}
                         	if(p.getgubun().equals("2"))
                         	{
                         		cimg.setImageBitmap(bar_02);
                         		chtext.setText("주의");
                         		chtext.setTextColor(Color.parseColor("#616161"));
                         	}                        	
                        	
                        	if(p.getgubun().equals("3"))
                         	{
                        		
                         		cimg.setImageBitmap(bar_03);
                         		chtext.setText("경고");
                         		chtext.setTextColor(Color.parseColor("#3f51b5"));
                         	}
                        	if(p.getgubun().equals("4"))
                         	{
                         		cimg.setImageBitmap(bar_04);
                         		chtext.setText("위험");
                         		chtext.setTextColor(Color.parseColor("#f50057"));
                         	}
                             
                         
                  }
              }
              return v;
          }
      }

		/**
		 * Returning false means no touch event is consumed here, so views keep their normal
		 * handling.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
      /**
       * Posts to MainURL plus "e_c_new/my_attend_kind_all" with the shared cookie store, showing a
       * spinner until the reply arrives. On success it replaces jido_student with totals built
       * from the reply and redraws the list. On failure it shows all_message1 and leaves the table
       * as it was.
       */
      public void getstudenttime2()
 	 {
   		 Context con=getApplicationContext();
   		 String url=Xidstory_main.MainURL(con,"")+"e_c_new/my_attend_kind_all";
   		 RequestParams params = new RequestParams();
         
   		 // The request body is an empty JSON object, "{}", run through shinc.sencrypt; no user
   		 // field is added here.
   		 JSONObject jsonObj = new JSONObject();
   		String alive_key="";
   		 try 
   		 {
   			// If encoding throws, alive_key keeps its empty default and the request is still sent
   			// with an empty "key".
   			alive_key=shinc.sencrypt(jsonObj.toString());
   		 } 
   		catch (UnsupportedEncodingException e1)
   		 {
   			e1.printStackTrace();
   		 }
   		  params.put("key",alive_key);
   		  
   		  			
   		AsyncHttpClient client = new AsyncHttpClient();
   		  
   		// The dialog is shown before the post starts, so both callbacks can rely on dlgProgress
   		// having been created by onCreateDialog.
   		showDialog(DEFAULT_PROGRESS_BAR);
   		client.setCookieStore(Xidstory_main.myCookieStoremain);
	    // Timeout in milliseconds; when it expires, the request ends in onFailure.
	    client.setTimeout(25000);
   		client.post(url, params, new AsyncHttpResponseHandler()
   		 {
   			// Removing the dialog as well as dismissing it makes the next showDialog call
   			// onCreateDialog again, which builds a new dialog and reassigns dlgProgress.
   			@Override
   		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
   		    {  
   				dlgProgress.dismiss();
   				removeDialog(DEFAULT_PROGRESS_BAR);
   				toastshow(getText(R.string.all_message1).toString()); 				
   		    }
   			@Override
   		 	 public void onSuccess(int statusCode, Header[] headers,byte[] response)
   		 	 {
   				// The spinner is cleared before parsing, so a parse error still leaves the screen
   				// usable.
   				dlgProgress.dismiss();
   				removeDialog(DEFAULT_PROGRESS_BAR);
   				String paramval="";
   				if (response != null)
   				{
   					try
   				    {
   						paramval=shinc.sdecrypt(new String(response));
   					} catch (UnsupportedEncodingException e) {
   						e.printStackTrace();
   					}
   				}
   				 // An empty decrypted body shows the message but still falls through to parsing.
   				 // new JSONObject("") then throws, the catch below shows the message again, and
   				 // nothing is stored.
   				 if(paramval.equals(""))
    			 {
    				toastshow(getText(R.string.all_message1).toString());
    			 }
   				try 
   				{
    				JSONObject jObject = new JSONObject(paramval);
    				JSONObject xidedu = jObject.getJSONObject("xidedu");
    				String result = xidedu.getString("xmsg");
    				// Any xmsg other than "Ok" exits without a message and without touching the
    				// stored table or the list.
    				if(result.equals("Ok"))
    				{   			
    					
    					JSONArray mygubunList = jObject.getJSONArray("rollbook");
    					int cnt = mygubunList.length();
    					ArrayList<String> subcoded = new ArrayList<String>();
    					
    					SQLiteDatabase db = openOrCreateDatabase("xid_menu",MODE_PRIVATE,null);
    					// Dropping the table first means the stored totals come only from this
    					// reply. Items that share a course key are summed within this reply, not
    					// added to earlier refreshes.
    					db.execSQL("drop table if exists jido_student");
    					db.execSQL("create table if not exists jido_student (sun INTEGER PRIMARY KEY AUTOINCREMENT,"
    					          +"sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,"
    					          +"totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,"
    					           +"gubun TEXT);"
    					           );
    					// Inserts and updates for all items are committed together when
    					// setTransactionSuccessful and endTransaction run after the loop.
    					db.beginTransaction();
						
						int todate_cnt=0;
						int dangercnt=0;
    					
    					// todate_cnt is reset per item, so each item adds only its own periods to
    					// its course key.
    					for (int i = 0; i<cnt; i++)
    					{
    						todate_cnt=0;
    						String sugang_code="";

    						if(mygubunList.getJSONObject(i).has("sugang_code"))
        			   			sugang_code=mygubunList.getJSONObject(i).getString("sugang_code");
    						// course key made of the first four parts of the code
    						String [] arrayStr=sugang_code.split("-");	
				    		// Example: "A1-02-3-4-5" splits into five parts and becomes
				    		// "A1-02-3-4". "A1-02" stays "A1-02". A missing code gives "", and
				    		// split yields one empty part, so the key is "".
				    		String sugang_dcode=sugang_code;
				    		if(arrayStr.length>0)
				    		{
				    			sugang_dcode=arrayStr[0];	
				    			for(int y=1;y<4&&y<arrayStr.length;y++)
				    			{
				    				sugang_dcode+="-";
				    				sugang_dcode+=arrayStr[y];				    				
				    			}
				    		}
				    		boolean codecheck=false;
				    		for (int w = 0; w<subcoded.size(); w++)
        					{
				    			if(subcoded.get(w).equals(sugang_dcode))
				    			{
				    				codecheck=true;			    				
				    			}
        					}
	    		   			
    						// Name and professor come from roll_book_subject using the full code,
    						// not the merged key. When no row matches, both are stored as empty
    						// strings. An update row keeps the names from the first item inserted
    						// for that key.
    						Cursor subject = db.rawQuery("select sname,spname from roll_book_subject where  scode=?", new String[]{sugang_code});
    	    				subject.moveToFirst();	
    	    				String tempsubname="";
    	    				String tempprofessorname="";
    	    				if(subject.getCount()>0)
    	    	 			{
    	    					tempsubname=subject.getString(0);
    	    					tempprofessorname=subject.getString(1);
    	    					
    	    	 			}
    	    				subject.close();
    	    				int w_f=0;
    	    				int w_m=0;
    	    				int w_h=0;
    	    				int w_c=0;
    	    				
    	    				// Each item can carry up to sixteen slots, named sugang_order_1 to
    	    				// sugang_order_16, each with a matching _kind field. Missing fields
    	    				// are read as empty strings.
    	    				for(int k=0;k<16;k++)
    	    				{
    							String sugang_order_kind="";		
    							String sugang_order="";
    							if(mygubunList.getJSONObject(i).has("sugang_order_"+Integer.toString(k+1)+"_kind"))
    			   					sugang_order_kind=mygubunList.getJSONObject(i).getString("sugang_order_"+Integer.toString(k+1)+"_kind");
    				    		if(mygubunList.getJSONObject(i).has("sugang_order_"+Integer.toString(k+1)))
    				    			sugang_order=mygubunList.getJSONObject(i).getString("sugang_order_"+Integer.toString(k+1));
    				    		    		
    								// A slot counts toward the period total only when its order
    								// value is non-empty and not "0". Its kind then decides which
    								// of the four counters, if any, also increases.
    								if(sugang_order!=null&&!sugang_order.equals("0")&&!sugang_order.equals(""))
    								{
    										todate_cnt++;
    										// The four kind lists do not overlap, so a slot adds
    										// to at most one counter. w_c is stored as chsu, w_m
    										// as ggsu, w_f as ghsu and w_h as misu. A kind in no
    										// list, such as "5", raises only todate_cnt.
    										if(sugang_order_kind.equals("2")||sugang_order_kind.equals("12")
    												||sugang_order_kind.equals("22")||sugang_order_kind.equals("92"))
    										{
    											w_c++;
    										}
    										if(sugang_order_kind.equals("3")||sugang_order_kind.equals("13")
    												||sugang_order_kind.equals("23")||sugang_order_kind.equals("4")
    												||sugang_order_kind.equals("14")||sugang_order_kind.equals("24"))
    										{
    											w_m++;
    										}
    										if(sugang_order_kind.equals("0")||sugang_order_kind.equals("1")
    												||sugang_order_kind.equals("11")||sugang_order_kind.equals("21"))
    										{
    											w_f++;
    										}
    										if(sugang_order_kind.equals("NONE"))
    										{
    											w_h++;
    										}					    									
    								}
    	    				}
							
	    				    // If the course key already has a row from an earlier item in this
	    				    // reply, that row's stored counts are added to this item's counts.
	    				    // Otherwise a new row is inserted.
	    				    Cursor stored = db.rawQuery("select totsu,chsu,ggsu,ghsu,misu from jido_student where  sugang_dcode=?", new String[]{sugang_dcode});
	    				    stored.moveToFirst();
	    				    if(stored.getCount()>0)
	    	    	 			{
	    				    	int totsu1=stored.getInt(0)+todate_cnt;
	    				    	int ghsu=stored.getInt(3)+w_f;
	    				    	// warning level 0-4 from absences against total periods
	    				    	int gubun1=0;
	    				    	// For totals of 15 times n, with n from 2 to 10, the level is 1
	    				    	// from n absences, 2 from 2n, 3 from 3n and 4 from 4n+1. Example:
	    				    	// a total of 45 with 7 absences gives level 2. A total of 15 uses
	    				    	// 2, 3, 4 and 5 or more. Any other total leaves the level at 0.
	    				    	if(totsu1==15)
	    		    			{
	    		    				if(ghsu==2)gubun1=1;
	    		    				if(ghsu==3)gubun1=2;
	    		    				if(ghsu==4)gubun1=3;
	    		    				if(ghsu>=5)gubun1=4;
	    		    			}
	    				    	else if(totsu1==30)
	    				    	{
	    				    		if(ghsu>=2&&ghsu<4)gubun1=1;
	    				    		if(ghsu>=4&&ghsu<6)gubun1=2;
	    				    		if(ghsu>=6&&ghsu<9)gubun1=3;
	    				    		if(ghsu>=9)gubun1=4;
	    				    	}
	    				    	else if(totsu1==45)
	    				    	{
	    				    		if(ghsu>=3&&ghsu<6)gubun1=1;
	    				    		if(ghsu>=6&&ghsu<9)gubun1=2;
	    				    		if(ghsu>=9&&ghsu<13)gubun1=3;
	    				    		if(ghsu>=13)gubun1=4;
	    				    	}
	    				    	else if(totsu1==60)
	    				    	{
	    				    		if(ghsu>=4&&ghsu<8)gubun1=1;
	    				    		if(ghsu>=8&&ghsu<12)gubun1=2;
	    				    		if(ghsu>=12&&ghsu<17)gubun1=3;
	    				    		if(ghsu>=17)gubun1=4;
	    				    	}
	    				    	else if(totsu1==75)
	    				    	{
	    				    		if(ghsu>=5&&ghsu<10)gubun1=1;
	    				    		if(ghsu>=10&&ghsu<15)gubun1=2;
	    				    		if(ghsu>=15&&ghsu<21)gubun1=3;
	    				    		if(ghsu>=21)gubun1=4;
	    				    	}
	    				    	else if(totsu1==90)
	    				    	{
	    				    		if(ghsu>=6&&ghsu<12)gubun1=1;
	    				    		if(ghsu>=12&&ghsu<18)gubun1=2;
	    				    		if(ghsu>=18&&ghsu<25)gubun1=3;
	    				    		if(ghsu>=25)gubun1=4;
	    				    	}
	    				    	else if(totsu1==105)
	    				    	{
	    				    		if(ghsu>=7&&ghsu<14)gubun1=1;
	    				    		if(ghsu>=14&&ghsu<21)gubun1=2;
	    				    		if(ghsu>=21&&ghsu<29)gubun1=3;
	    				    		if(ghsu>=29)gubun1=4;
	    				    	}
	    				    	else if(totsu1==120)
	    				    	{
	    				    		if(ghsu>=8&&ghsu<16)gubun1=1;
	    				    		if(ghsu>=16&&ghsu<24)gubun1=2;
	    				    		if(ghsu>=24&&ghsu<33)gubun1=3;
	    				    		if(ghsu>=33)gubun1=4;
	    				    	}
	    				    	else if(totsu1==135)
	    				    	{
	    				    		if(ghsu>=9&&ghsu<18)gubun1=1;
	    				    		if(ghsu>=18&&ghsu<27)gubun1=2;
	    				    		if(ghsu>=27&&ghsu<37)gubun1=3;
	    				    		if(ghsu>=37)gubun1=4;
	    				    	}
	    				    	else if(totsu1==150)
	    				    	{
	    				    		if(ghsu>=10&&ghsu<20)gubun1=1;
	    				    		if(ghsu>=20&&ghsu<30)gubun1=2;
	    				    		if(ghsu>=30&&ghsu<41)gubun1=3;
	    				    		if(ghsu>=41)gubun1=4;
	    				    	}
	    				    	// This counts rows at level 2 or higher. A key that is updated
	    				    	// several times can be counted more than once. The list is rebuilt
	    				    	// after every response, whatever the count.
	    				    	if(gubun1>=2) dangercnt++;
	    	    				// Each stored count is read back as an int, added to this item's
	    	    				// counter and written back as text. The new level is stored with
	    	    				// them.
	    	    				db.execSQL("update jido_student set totsu=?,chsu=?,ggsu=?,ghsu=?,misu=?,gubun=? where sugang_dcode=?",
	    	    						new Object[]{
	    	    						Integer.toString(stored.getInt(0)+todate_cnt),
	    		    					Integer.toString(stored.getInt(1)+w_c),
	    		    					Integer.toString(stored.getInt(2)+w_m),
	    		    					Integer.toString(stored.getInt(3)+w_f),
	    		    					Integer.toString(stored.getInt(4)+w_h),
	    		    					Integer.toString(gubun1),
	    		    					sugang_dcode});
	    	    	 		}
	    				    	else
	    				    	{
	    				    	
	    				    		// Uses the same thresholds as the update path, applied to this
	    				    		// item's own totals, because no earlier row exists for the
	    				    		// key.
	    				    		int gubun2=0;
	    				    		if(todate_cnt==15)
	    				    		{
	    				    			if(w_f==2)gubun2=1;
	    				    			if(w_f==3)gubun2=2;
	    				    			if(w_f==4)gubun2=3;
	    				    			if(w_f>=5)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==30)
	    				    		{
	    				    			if(w_f>=2&&w_f<4)gubun2=1;
	    				    			if(w_f>=4&&w_f<6)gubun2=2;
	    				    			if(w_f>=6&&w_f<9)gubun2=3;
	    				    			if(w_f>=9)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==45)
	    				    		{
	    				    			if(w_f>=3&&w_f<6)gubun2=1;
	    				    			if(w_f>=6&&w_f<9)gubun2=2;
	    				    			if(w_f>=9&&w_f<13)gubun2=3;
	    				    			if(w_f>=13)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==60)
	    				    		{
	    				    			if(w_f>=4&&w_f<8)gubun2=1;
	    				    			if(w_f>=8&&w_f<12)gubun2=2;
	    				    			if(w_f>=12&&w_f<17)gubun2=3;
	    				    			if(w_f>=17)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==75)
	    				    		{
	    				    			if(w_f>=5&&w_f<10)gubun2=1;
	    				    			if(w_f>=10&&w_f<15)gubun2=2;
	    				    			if(w_f>=15&&w_f<21)gubun2=3;
	    				    			if(w_f>=21)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==90)
	    				    		{
	    				    			if(w_f>=6&&w_f<12)gubun2=1;
	    				    			if(w_f>=12&&w_f<18)gubun2=2;
	    				    			if(w_f>=18&&w_f<25)gubun2=3;
	    				    			if(w_f>=25)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==105)
	    				    		{
	    				    			if(w_f>=7&&w_f<14)gubun2=1;
	    				    			if(w_f>=14&&w_f<21)gubun2=2;
	    				    			if(w_f>=21&&w_f<29)gubun2=3;
	    				    			if(w_f>=29)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==120)
	    				    		{
	    				    			if(w_f>=8&&w_f<16)gubun2=1;
	    				    			if(w_f>=16&&w_f<24)gubun2=2;
	    				    			if(w_f>=24&&w_f<33)gubun2=3;
	    				    			if(w_f>=33)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==135)
	    				    		{
	    				    			if(w_f>=9&&w_f<18)gubun2=1;
	    				    			if(w_f>=18&&w_f<27)gubun2=2;
	    				    			if(w_f>=27&&w_f<37)gubun2=3;
	    				    			if(w_f>=37)gubun2=4;
	    				    		}
	    				    		else if(todate_cnt==150)
	    				    		{
	    				    			if(w_f>=10&&w_f<20)gubun2=1;
	    				    			if(w_f>=20&&w_f<30)gubun2=2;
	    				    			if(w_f>=30&&w_f<41)gubun2=3;
	    				    			if(w_f>=41)gubun2=4;
	    				    		}
	    				    		if(gubun2>=2)++dangercnt;
		    				    		
	    				    			// Both the merged key and the item's full code are stored.
	    				    			// Later items with the same key match on sugang_dcode
	    				    			// only.
	    				    			db.execSQL("insert into jido_student(sugang_dcode,sugang_code,sugang_name,sugang_professor_name,totsu,chsu,ggsu,ghsu,misu,gubun) values(?,?,?,?,?,?,?,?,?,?);",
	    				    					new Object[]{
	    				    					sugang_dcode,
	    				    					sugang_code,
	    				    					tempsubname,
	    				    					tempprofessorname,
	    				    					Integer.toString(todate_cnt),
	    				    					Integer.toString(w_c),
	    				    					Integer.toString(w_m),
	    				    					Integer.toString(w_f),
	    				    					Integer.toString(w_h),
	    				    					Integer.toString(gubun2)});	
	    				    	}
	    				    	stored.close();
	    				    	
			    		
    					}
    					
    					// Marking success before endTransaction makes the writes of every item
    					// commit at once. The database is then closed, so listshow opens it again.
    					db.setTransactionSuccessful();
    					db.endTransaction();
    					db.close();
    	    			
    					// The list is rebuilt from the new table after every stored response.
                    		listshow(); 
    				}	
				} 
   				catch (JSONException e) 
   				{   	
   					toastshow(getText(R.string.all_message1).toString());
   				}
   		 	 }   
      		});
 		 }
   /**
    * Returns true, after showing chmsg_str4, when neither the mobile nor the Wi-Fi network is
    * connected. Returns false when either is connected, or when any exception is thrown while
    * checking.
    */
   public boolean get_internet()
   {
    ConnectivityManager cm;
    NetworkInfo ni, ni2;

    try {
         cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         ni2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((ni != null) && (ni.getState() != null)) {
            if (ni.getState() != NetworkInfo.State.CONNECTED && ni2.getState() != NetworkInfo.State.CONNECTED) {
             toastshow(getText(R.string.chmsg_str4).toString());
             return true;
            }
           else
            return false;
        } else {
          // With no mobile network info available, the answer depends on the Wi-Fi state alone.
          if (ni2.getState() == NetworkInfo.State.CONNECTED )
           return false;
          else
          {
           toastshow(getText(R.string.chmsg_str4).toString());
           return true;
          }
        }
    } catch (Exception exception) {
            // A failure while querying the network, including a missing Wi-Fi info object, is
            // reported as false and no message is shown.
            return false;
    }
   }
	 /**
	  * Called by showDialog the first time an id is used after a removeDialog. Any id other than
	  * DEFAULT_PROGRESS_BAR is passed to the superclass.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) 
	 {
	 switch (id) 
	 {
	        case DEFAULT_PROGRESS_BAR: 
	                dlgProgress = new ProgressDialog(this);
	                dlgProgress.setMessage(getText(R.string.all_message3).toString());
	                dlgProgress.setIndeterminate(true);
	                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                // Because the spinner can be cancelled, the user can close it before the reply
	                // arrives. The callbacks still run later and still dismiss and remove it.
	                dlgProgress.setCancelable(true);
	                return dlgProgress;
	 }
	 return super.onCreateDialog(id);
	 }
}
