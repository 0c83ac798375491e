/*
 * Lists the bus lines that serve one stop, whose number and name arrive through the launching
 * Intent. onCreate loads every station from the local database, starts AllLinesAsyncTask to POST a
 * lineSummary query and fill the list, and starts JiShiThread as a ten-second timeout. The
 * volatile isfinish flag settles which of the two ends the wait. Tapping a line works out the stop
 * before this one on that line and opens LineDetailsActivity with both stop ids. Tapping the stop
 * title asks for a transfer plan from the nearest located stop.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.cahe.RunningCace;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.TransferInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.HoldingDialog;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationDetailsActivity extends BaseUiActivity implements android.view.View.OnClickListener{
	
	private HoldingDialog holdingDialog;
	private ListView lv=null;
	private LineDetailsAdapter linedetailsadapter;
	private String stationNum,stationName;
	/**
	 * Replaced wholesale by the query result; the adapter reads this field on every call, so
	 * notifyDataSetChanged after the swap is enough.
	 */
	private List<TransferInfo> LineDetails=new ArrayList<TransferInfo>();
	private TextView textViewstation,textViewcount;
	/**
	 * Written on the UI thread in onPostExecute and read by the timer thread, so it is volatile to
	 * be seen across threads without locking.
	 */
	private volatile boolean isfinish=false;
	private AllLinesAsyncTask allLinesAsyncTask;
	private Button mBtnBack;
	/**
	 * The local station table; it is used only to turn stop names into ids and numbers when a line
	 * is tapped.
	 */
	private List<StationInfo> stations=new ArrayList<StationInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_details);
		
		holdingDialog = new HoldingDialog(this,"正在查询,请稍后...");
		
		// Read synchronously before the query starts; the helper is closed at once because the
		// list is held in memory.
		DataHelper dhelper=new DataHelper(MainApplication.getInstance());
		stations=dhelper.getAllStations();
		dhelper.close();
		
		textViewstation=(TextView) findViewById(R.id.textViewstation);
		textViewcount=(TextView) findViewById(R.id.textViewcount);
		mBtnBack=(Button) findViewById(R.id.login_reback_btn);
		mBtnBack.setOnClickListener(this);
		textViewstation.setOnClickListener(this);
		lv=(ListView) findViewById(R.id.listViewlines);
		stationNum=getIntent().getStringExtra("stationNum");
		stationName=getIntent().getStringExtra("stationName");
		textViewstation.setText(stationNum+"("+stationName+")");
		linedetailsadapter=new LineDetailsAdapter();
		allLinesAsyncTask=new AllLinesAsyncTask();
		// The progress dialog is dismissed either by onPostExecute or by the timer, whichever runs
		// first.
		holdingDialog.showProgress();
		allLinesAsyncTask.execute();
		// The constructor starts the thread itself, so no reference needs to be kept.
		new JiShiThread();
		lv.setAdapter(linedetailsadapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				TransferInfo details=LineDetails.get(position);
				String curname,prename=null,curnum = null;
				int preId=-1;
				int curId=-1;
				int i;
				int len;
				String sname=stationName;
				curname=sname;
				String[] stationnames=details.getpNames().split(",");
				len=stationnames.length;
				// When this stop is named and is not the line's first stop, the stop before it is
				// taken: for pNames "A,B,C" and stop "B" the search stops at i=1 and prename is
				// "A". A name not found leaves prename equal to the stop itself.
				if(sname!=null&&!"".equals(sname)&&!sname.equals(stationnames[0]))
				{
					for(i=0;i<len;i++)
					{
						if(curname.equals(stationnames[i]))
						{
							break;
						}
					}
					if(i<len)
					{
						prename=stationnames[i-1];
					}
					else
					{
						prename=curname;
					}
				}
				else
				{
					// Otherwise the first stop stands in and is searched for from the end: a loop
					// line "A,B,C,A" gives i=3 and prename "C", while "A,B,C" gives i=0 and
					// prename "A".
					curname=stationnames[0];
					for(i=len-1;i>=0;i--)
					{
						if(curname.equals(stationnames[i]))
						{
							break;
						}
					}
					if(i>0)
					{
						prename=stationnames[i-1];
					}
					else
					{
						prename=curname;
					}
				}

				// Names are matched against the local table, and the last matching entry wins. An
				// id stays -1 when no name matches, giving for example a fromId of "-1-7".
				for(StationInfo st:stations)
				{
					if(st.getName().equals(curname))
					{
						curId=st.getId();
						curnum=st.getNumber();
					}
					if(st.getName().equals(prename))
					{
						preId=st.getId();
					}
				}
				Intent intent=new Intent(StationDetailsActivity.this,LineDetailsActivity.class);
				intent.putExtra("fromId", preId+"-"+curId);
				intent.putExtra("fromcurname",curname);
				intent.putExtra("fromcurnum",curnum);
				intent.putExtra("lineid", details.getId()+"");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;
		case R.id.textViewstation:
			// 换乘方案：从附近最近的站点到本站
			if(MainApplication.currentStation==null){
				ToastUtil.textToastCenter(MainApplication.getInstance(), "还没有定位到附近站点,请稍后再试", ToastUtil.LENGTH_SHORT);
				break;
			}
			// RunningCace's static setters carry both endpoints to TransferProgramActivity, so
			// they must be set before it starts.
			RunningCace.setmStart(MainApplication.currentStation.getNumber());
			RunningCace.setmStartName(MainApplication.currentStation.getName());
			RunningCace.setmEnd(stationNum);
			RunningCace.setmEndName(stationName);
			startActivity(new Intent(this,TransferProgramActivity.class));
			break;
		}
	}
	
	class AllLinesAsyncTask extends AsyncTask<String, Integer, List<TransferInfo>>
	{

		@Override
		protected List<TransferInfo> doInBackground(String... params) {
			publishProgress(100);
			return getAllLinesByName();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(List<TransferInfo> result) {
			// null means the query failed, which is told apart from a stop without lines.
			int count=result==null?0:result.size();
			// Set first, so the timer's check on the UI thread sees completion and leaves the
			// screen open.
			isfinish=true;
			if(holdingDialog!=null)
			{
				holdingDialog.cancelProgress();
			}
			if(allLinesAsyncTask!=null)
			{
				// Cleared so the timer's fallback has no finished task left to cancel.
				allLinesAsyncTask=null;
			}
			// An empty or failed result toasts its message and closes the screen, since there is
			// nothing to show.
			if(count<=0)
			{
				textViewcount.setText("共0条线路");
				ToastUtil.textToastCenter(MainApplication.getInstance(), result==null?"亲,数据有误,请重新尝试":"没有数据，请重新输入站点",ToastUtil.LENGTH_SHORT);
				finish();
			}
			else
			{
				textViewcount.setText("共"+count+"条线路");
				LineDetails=result;
				linedetailsadapter.notifyDataSetChanged();
			}
		}
	}
	
	/** Gives up and closes the screen if the line query has not finished within ten seconds. */
	class JiShiThread extends Thread
	{
		/**
		 * Creating the object is all that is needed, because the thread starts itself.
		 */
		JiShiThread()
		{
			start();
		}
		
		@Override
		public void run() {
			// Polls once a second for at most ten seconds and leaves early once isfinish is set.
			// An interrupt only logs and the loop goes on.
			for(int i=0;i<10;i++)
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isfinish)
				{
					break;
				}
			}
			if(!isfinish)
			{
				// Decided on the UI thread, where onPostExecute runs: either the results are
				// already shown and the screen stays, or the task is cancelled before it can show
				// them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isfinish)
						{
							return;
						}
						if(holdingDialog!=null)
						{
							holdingDialog.cancelProgress();
						}
						if(allLinesAsyncTask!=null)
						{
							allLinesAsyncTask.cancel(true);
						}
						isfinish=false;
						finish();
					}
				});
			}
		}
	}
	
	/**
	 * Queries the lines through one stop. It returns the list when the reply's "code" is "0", an
	 * empty list when the body is empty or the code differs, and null on any exception, which lets
	 * onPostExecute tell a failed query from a stop without lines.
	 */
	public List<TransferInfo> getAllLinesByName()
	{
		List<TransferInfo> list = new ArrayList<TransferInfo>();
		String data;
		Map<String, String> map = new HashMap<String, String>();
		map.put("x", "lineSummary");
		// The JSON payload (device uuid, type "1", this stop's number) is built by string
		// concatenation, URL-encoded, and sent as form field "y" beside "x"="lineSummary".
		String txt="{\"devId\":\""+MainApplication.getInstance().deviceuuid.getDeviceUuid().toString()+"\"," +
				"\"type\":\"1\"," +
				"\"from\":\""+stationNum+"\"}";
		try {
			txt=URLEncoder.encode(txt, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println(txt);
		map.put("y", txt);
		try {
			data=WebServiceUtil.submitDataByDoPost(map, "http://api.example:8980/rtb/c");
			System.out.println("获得数据："+data);
			if(data!=null&&!"".equals(data))
			{
				JSONObject jsondata = new JSONObject(data);
				if(jsondata.getString("code").equals("0")){
					JSONArray jsonarray=jsondata.getJSONArray("data");
					int len=jsonarray.length();
					int i;
					for(i=0;i<len;i++)
					{
						// Each entry of "data" yields one TransferInfo, built from the first
						// element of that entry's "lines" array.
						JSONObject item=jsonarray.getJSONObject(i).getJSONArray("lines").getJSONObject(0);
						TransferInfo line=new TransferInfo();
						line.setId(item.getInt("id"));
						line.setNumber(item.getString("number"));
						line.setName(item.getString("name"));
						line.setSerTime(item.getString("serTime"));
						line.setBusCount(item.getInt("busCount"));
						line.setpNames(item.getString("pNames"));
						line.setpNumbers(item.getString("pNumbers"));
						line.setDistance(item.getInt("distance"));
						line.setStations(item.getInt("stations"));
						line.setTransfer(item.getString("transfer"));
						list.add(line);
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			return null;
		}
		return list;
	}
	
	class LineDetailsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return LineDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return LineDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater= LayoutInflater.from(StationDetailsActivity.this);
			View view = convertView;
			// A recycled row view is reused when given; a new one is inflated only when
			// convertView is null.
			if (view == null) {
				view = inflater.inflate(R.layout.liststationitem, null);
			}
			TextView tv1;
			TextView tv2;
			TextView tv4;
			TextView tv5;
			tv1=(TextView) view.findViewById(R.id.textViewlinetitle);
			tv2=(TextView) view.findViewById(R.id.textViewname);
			tv4=(TextView) view.findViewById(R.id.textViewtime);
			tv5=(TextView) view.findViewById(R.id.textViewline);
			tv1.setText(LineDetails.get(position).getNumber());
			tv2.setText(LineDetails.get(position).getName());
			String runtime=LineDetails.get(position).getSerTime();
			// Only the text after the first '#' is shown, so "x#06:00-22:00" becomes
			// "06:00-22:00"; text without '#' is shown as is.
			if(runtime!=null&&!"".equals(runtime)&&runtime.indexOf("#")>=0)
			{
				runtime=runtime.substring(runtime.indexOf("#")+1);
			}
			tv4.setText("运营时间："+runtime);
			// Stop numbers and names are paired by index, and a stop whose number equals its name
			// is shown once. Numbers "101,102" with names "101,Park" build "101-102(Park)-", and
			// the trailing dash is cut when the text is set.
			String[] numbers=LineDetails.get(position).getpNumbers().split(",");
			String[] names=LineDetails.get(position).getpNames().split(",");
			int count=numbers.length;
			String linestation="";
			int i=0;
			while(i<count)
			{
				if(numbers[i].equals(names[i]))
				{
					linestation+=numbers[i]+"-";
				}
				else
				{
					linestation+=numbers[i]+"("+names[i]+")"+"-";
				}
				i++;
			}
			tv5.setText("运行线路："+linestation.substring(0, linestation.length()-1));
			return view;
		}
	}
}
