/*
 * Lists the lines that have live tracking and lets the rider filter them by line number. onCreate
 * starts PublicLineAsyncTask, which fetches the line list, keeps only entries whose isGpsEnabled
 * is "1" and hands them to onPostExecute. onPostExecute stores them in allpublines and copies the
 * ones matching the current search text into publines. AllLinesAdapter and the item click handler
 * read only publines, while AutoSiteTextWatcher rebuilds publines from allpublines on each edit.
 * Tapping a row opens PublicCarLineDetailsActivity with the line and its first stop.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicLineInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuclicCarAllLineActivity extends BaseUiActivity implements View.OnClickListener {

	private ListView listViewAllLines;
	private Button login_reback_btn;
	private TextView searchText;
	private AllLinesAdapter adapter;
	/**
	 * allpublines holds every fetched line; publines is the filtered subset shown in the list, so
	 * adapter positions and click positions index publines.
	 */
	private List<PublicLineInfo> allpublines = new ArrayList<PublicLineInfo>();
	private List<PublicLineInfo> publines = new ArrayList<PublicLineInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task is started before setContentView; its onPostExecute runs later on the UI
		// thread, after onCreate has returned and searchText and adapter are set.
		new PublicLineAsyncTask().execute(this);
		setContentView(R.layout.activity_puclic_car_all_line);

		searchText = (TextView) findViewById(R.id.editTextSearch);
		searchText.addTextChangedListener(new AutoSiteTextWatcher());
		
		listViewAllLines = (ListView) findViewById(R.id.listViewAllLines);

		login_reback_btn = (Button) findViewById(R.id.login_reback_btn);
		login_reback_btn.setOnClickListener(this);
		adapter = new AllLinesAdapter();
		listViewAllLines.setAdapter(adapter);
		listViewAllLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position refers to the filtered list, so the tapped line is the one opened even
				// while a filter is active.
				PublicLineInfo line = publines.get(position);
				Intent intent = new Intent(PuclicCarAllLineActivity.this, PublicCarLineDetailsActivity.class);
				intent.putExtra("lineid", line.getId());
				  intent.putExtra("linenum", line.getNumber());
		          // The first entries of the comma-separated stop lists are sent as the boarding
		          // stop.
		          intent.putExtra("fromcurnum", line.getpNumbers().split(",")[0]);
		          intent.putExtra("fromcurname", line.getpNames().split(",")[0]);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;

		default:
			break;
		}
	}

	class AllLinesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return publines.size();
		}

		@Override
		public Object getItem(int position) {
			return publines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Unlike a position-based id, this returns the line's own id.
			return publines.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.puclic_car_all_line_item, null);
			}
			TextView textViewlinenum = (TextView) convertView.findViewById(R.id.textViewlinenum);
			TextView textViewlinetime = (TextView) convertView.findViewById(R.id.textViewlinetime);
			TextView textViewse = (TextView) convertView.findViewById(R.id.textViewse);
			PublicLineInfo line = publines.get(position);
			convertView.setTag(line.getId() + "," + line.getpNumbers().split(",")[0] + "," + line.getpNames().split(",")[0]);//设置线路Id、出发站点编号和名称

			textViewlinenum.setText(line.getNumber());//线路名称
			textViewlinetime.setText(line.getDepTime());//线路发车时间
			// The end points are the first and last names, so "A,B,C" shows "A->C"; a single name
			// appears on both sides.
			if (!TextUtils.isEmpty(line.getpNames()) && !"".equals(line.getpNames())) {
				String[] sarr = line.getpNames().split(",");
				textViewse.setText(sarr[0] + "->" + sarr[sarr.length - 1]);
			}
			
			return convertView;
		}

	}

	class AutoSiteTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable ss) {
			System.out.println("afterTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			System.out.println("beforeTextChanged");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			System.out.println("onTextChanged");
			String enteredText = s.toString().trim();//编辑过滤
			if (!TextUtils.isEmpty(enteredText) && enteredText.length() > 0) {
				//根据用户输入过滤，每次都重新赋值
				publines.clear();
				int len = allpublines.size();
				for (int i = 0; i < len; i++) {
					// Plain substring match on the line number, case-sensitive: typing "10" keeps
					// "K10" and "110".
					if (allpublines.get(i).getNumber().indexOf(enteredText) >= 0) {
						publines.add(allpublines.get(i));
					}
				}
			} else {
				//还原线路到初始状态
				publines.clear();
				int len = allpublines.size();
				for (int i = 0; i < len; i++) {
					publines.add(allpublines.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	class PublicLineAsyncTask extends AsyncTask<Context, Integer, List<PublicLineInfo>> {

		@Override
		protected List<PublicLineInfo> doInBackground(Context... params) {
			List<PublicLineInfo> lines = new ArrayList<PublicLineInfo>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "lineList");
			// y is sent as written, without the URL encoding used by the station search.
			map.put("y", "{\"isGpsEnabled\":\"1\"}");
			String code;
			try {
				String data = WebServiceUtil.HttpClientDoGet(map, "http://api.example:8980/rtb/r");
				System.out.println("获得数据：" + data);

				JSONObject jsondata = new JSONObject(data);
				// optString returns "" when code is absent; any code other than "0" skips parsing
				// and returns the empty list.
				code = jsondata.optString("code");
				if (!"".equals(code) && code.equals("0")) {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					// An exception mid-loop is caught below, and the lines added so far are
					// dropped.
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonarray.getJSONObject(i);
						// Each item is checked again even though y already asks for isGpsEnabled
						// 1; items without it are skipped.
						if (item.getString("isGpsEnabled").equals("1")) {
							PublicLineInfo line = new PublicLineInfo();
							line.setId(item.getInt("id"));
							line.setNumber(item.getString("number"));
							line.setDepTime(item.getString("depTime"));
							line.setSerDate(item.getString("serDate"));
							line.setSerBusType(item.getString("serBusType"));
							line.setPrice(item.getString("price"));
							line.setConNumbe(item.getString("conNumbe"));
							line.setDuration(item.getString("duration"));
							line.setOperator(item.getString("operator"));
							line.setIsGpsEnabled(item.getString("isGpsEnabled"));
							line.setpNumbers(item.getString("pNumbers"));
							line.setpNames(item.getString("pNames"));
							lines.add(line);
						}
					}
					return lines;
				}
			} catch (Exception e1) {
				// null tells a failed request or a bad item from an empty list.
				lines = null;
				e1.printStackTrace();
			}

			return lines;
		}

		@Override
		protected void onPostExecute(List<PublicLineInfo> result) {
			// An empty result changes neither list. Otherwise the lines are copied into publines,
			// filtered by what the rider has typed meanwhile, as the text watcher does.
			if (result == null) {
				ToastUtil.textToastCenter(PuclicCarAllLineActivity.this, "亲,数据有误,请重新尝试", ToastUtil.LENGTH_SHORT);
			} else if (result.size() > 0) {
				allpublines = result;
				int len = allpublines.size();
				String enteredText = searchText.getText().toString().trim();
				for (int i = 0; i < len; i++) {
					// With empty search text every line matches, since indexOf("") returns 0.
					if (allpublines.get(i).getNumber().indexOf(enteredText) >= 0) {
						publines.add(allpublines.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
			
		}

	}
}
