/*
 * Shows the user's cars in an expandable list and opens a car's location screen when a car is
 * picked from the list or found by the query box. The list has one group per title in a
 * string-array resource: group 0 shows cars whose type is "1", group 1 shows all cars filtered by
 * the search text, and any later group shows the public cars. init loads the cars from the local
 * DataHelper database and, when online, starts two AsyncTasks. These tasks replace the shared
 * lists in place and notify the one adapter; the own-cars task also rebuilds the suggestions and
 * stores the list locally.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.adapter.MyArrayAdapter;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindCarActivity extends BaseUiActivity implements View.OnClickListener {

	/**
	 * Group titles, empty until init loads the resource array; its length sets the group count and
	 * how many groups get expanded.
	 */
	private String[] carlistnavs = {};

	private ExpandableListView all_car_list;
	private CarsGroupAdapter carsGroupAdapter;
	private Button findButton;
	private AutoCompleteTextView autoCompleteTextViewCars;
	/**
	 * Full car list: first from the database, then replaced in place by the network result; source
	 * for the other own-car lists and the query.
	 */
	private List<CarInfo> allcars = new ArrayList<CarInfo>();
	/**
	 * Cars of type "1" from allcars, shown in group 0.
	 */
	private List<CarInfo> changecars = new ArrayList<CarInfo>();
	/**
	 * allcars filtered by the search text, shown in group 1.
	 */
	private List<CarInfo> findcars = new ArrayList<CarInfo>();
	/**
	 * Cars from the remote bus list, shown in group 2 and searched by the query button only when
	 * no own car matches.
	 */
	private List<CarInfo> publiccars = new ArrayList<CarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_car);
		// Must run before the adapter and the expand loop because it fills carlistnavs. The tasks
		// it starts use carsGroupAdapter only in onPostExecute, which runs on the main thread
		// after onCreate has returned.
		init();

		findButton = (Button) findViewById(R.id.cars_query_bt);
		findButton.setOnClickListener(this);
		
		all_car_list = (ExpandableListView) findViewById(R.id.all_car_list);
		all_car_list.setGroupIndicator(null);
		all_car_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Intent intent = new Intent();
				// The tag is the car id that getChildView stored as an int; toString turns it into
				// the string extra the location screen reads as "carid".
				intent.putExtra("carid", v.findViewById(R.id.buddy_listview_child_nick).getTag().toString());
				// The third group holds public cars, so they are marked with the "public" type, as
				// the query button does too.
				if (groupPosition == 2) {
					intent.putExtra("type", "public");
				}
				intent.setClass(FindCarActivity.this, CarLocationActivity.class);
				startActivity(intent);
				return false;
			}

		});

		autoCompleteTextViewCars = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextViewCars);
		// 触发查询时所需要的最少输入字符数
		autoCompleteTextViewCars.setThreshold(1);
		carsGroupAdapter = new CarsGroupAdapter();
		all_car_list.setAdapter(carsGroupAdapter);
		// Opens every group at start so all lists are visible.
		for (int i = 0; i < carlistnavs.length; i++) {
			all_car_list.expandGroup(i);
		}

		// Suggestions come from the database cars here and are rebuilt when the network list
		// arrives.
		bindAutoCompleteTextView();
		autoCompleteTextViewCars.addTextChangedListener(new autoCompleteTextViewWatcher());
	}

	public void init() {
		carlistnavs = getResources().getStringArray(R.array.carslistnav);
		
		DataHelper dh = new DataHelper(MainApplication.getInstance());
		allcars = dh.getAllCars();
		// findcars starts as an unfiltered copy.
		findcars.addAll(allcars);
		dh.close();

		changecars = new ArrayList<CarInfo>();
		int len = allcars.size();
		for (int i = 0; i < len; i++) {
			if (allcars.get(i).getType().equals("1")) {
				changecars.add(allcars.get(i));
			}
		}
		
		// Offline, the screen shows only stored cars and the public group stays empty.
		if (NetworkUtil.isNetworkConnected()) {
			new CarsAsyncTask().execute(MainApplication.getInstance());
			new PublicCarsAsyncTask().execute(MainApplication.getInstance());
		}
		System.out.println("刷新数据");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public void bindAutoCompleteTextView() {
		// The set drops duplicates: two cars sharing a plate give one suggestion. Type "1" cars
		// offer both their number and their plate; other cars offer only the plate.
		Set<String> set = new HashSet<String>();
		int count = allcars.size();
		for (int i = 0; i < count; i++) {
			if (allcars.get(i).getType().equals("1")) {
				set.add(allcars.get(i).getNumber());
			}
			set.add(allcars.get(i).getPlate());
		}

		String[] sortcars = (set.toArray(new String[] {}));
		// Natural String order, so the suggestions appear sorted.
		Arrays.sort(sortcars);

		System.out.println(Arrays.toString(sortcars));
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(this, R.layout.linedropdown, sortcars) {

			@Override
			public String getItem(int position) {
				return super.getItem(position);
			}
		};
		// 绑定adapter
		autoCompleteTextViewCars.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cars_query_bt:
			// Trimmed input, so surrounding spaces don't stop a match.
			final String datastr = autoCompleteTextViewCars.getText().toString().trim();
			System.out.println("查询车辆：" + datastr);
			if (datastr != null && !"".equals(datastr)) {
				if (NetworkUtil.isNetworkConnected()) {

					// type records where the match came from: 1 for own cars, 2 for public cars.
					boolean flag = false;
					int cid = -1;
					int type = 0;
					for (CarInfo car : allcars) {
						// The plate without its first character, so typing e.g. "12345" matches a
						// plate "X12345".
						String plate = car.getPlate().substring(1);
						if (car.getNumber().equals(datastr) || plate.equals(datastr) || car.getPlate().equals(datastr)) {
							flag = true;
							cid = car.getId();
							type = 1;
							break;
						}
					}

					if (!flag) {
						for (CarInfo car : publiccars) {
							String plate = car.getPlate().substring(1);
							if (car.getNumber().equals(datastr) || plate.equals(datastr)
									|| car.getPlate().equals(datastr)) {
								flag = true;
								cid = car.getId();
								type = 2;
								break;
							}
						}
					}

					// The matched id is passed as a string, the same as in the child click
					// handler.
					if (flag) {
						Intent intent = new Intent();
						intent.putExtra("carid", String.valueOf(cid));
						if (type == 2) {
							intent.putExtra("type", "public");
						}
						intent.setClass(this, CarLocationActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，请输入正确的车辆编号或者车牌号码",
								ToastUtil.LENGTH_SHORT);
					}

				} else {
					ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，网络连接有问题,请确认网络是否连接",
							ToastUtil.LENGTH_SHORT);
				}
			} else {
				ToastUtil.textToastCenter(MainApplication.getInstance(), "亲，请输入车辆编号或者车牌号码",
						ToastUtil.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * Maps group 0 to changecars, group 1 to findcars and every other position to publiccars;
	 * counts, items and views all follow this mapping.
	 */
	class CarsGroupAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mLayoutInflater = LayoutInflater.from(MainApplication.getInstance());

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == 0) {
				return changecars.get(childPosition);
			} else if (groupPosition == 1) {
				return findcars.get(childPosition);
			}
			return publiccars.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions within the group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when one is given, inflating only when none is.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.buddy_listview_child_item, null);
			}
			TextView t1 = (TextView) convertView.findViewById(R.id.buddy_listview_child_nick);
			if (groupPosition == 0) {
				// Group 0 shows the number with the plate in brackets; the other groups show only
				// the plate.
				t1.setText(changecars.get(childPosition).getNumber() + "  [" + changecars.get(childPosition).getPlate()
						+ "]");
				// The id tag is what the child click handler sends as "carid".
				t1.setTag(changecars.get(childPosition).getId());
			} else if (groupPosition == 1) {
				t1.setText(findcars.get(childPosition).getPlate());
				t1.setTag(findcars.get(childPosition).getId());
			} else {
				t1.setText(publiccars.get(childPosition).getPlate());
				t1.setTag(publiccars.get(childPosition).getId());
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				return changecars.size();
			} else if (groupPosition == 1) {
				return findcars.size();
			}
			return publiccars.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return carlistnavs[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return carlistnavs.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.buddy_listview_group_item, null);
			}
			TextView t1 = (TextView) convertView.findViewById(R.id.buddy_listview_group_name);
			t1.setText(carlistnavs[groupPosition]);

			ImageView image = (ImageView) convertView.findViewById(R.id.buddy_listview_image);
			// arrow2 marks an expanded group; a collapsed one is switched to arrow4.
			image.setImageResource(R.drawable.arrow2);
			if (!isExpanded) {
				image.setImageResource(R.drawable.arrow4);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Refilters group 1 on every keystroke.
	 */
	class autoCompleteTextViewWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s == null) {
				findcars.clear();
				findcars.addAll(allcars);
			} else {
				findcars.clear();
				for (CarInfo car : allcars) {
					// The input is uppercased, and a car matches if its plate contains it, e.g.
					// "ab" matches a plate containing "AB". Empty input gives indexOf 0 for every
					// plate, so all cars are listed again.
					if (car.getPlate().indexOf(s.toString().toUpperCase()) >= 0) {
						findcars.add(car);
					}
				}
			}
			// Redraws the list so group 1 shows the new filter.
			carsGroupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs getAllCars off the main thread and applies its list on the main thread.
	 */
	class CarsAsyncTask extends AsyncTask<Context, Integer, List<CarInfo>> {

		@Override
		protected List<CarInfo> doInBackground(Context... params) {
			return getAllCars();
		}

		@Override
		protected void onPostExecute(List<CarInfo> result) {
			// An empty result keeps the database data on screen.
			if (result.size() > 0) {

				// Lists are refilled rather than replaced, so the adapter's lists stay in step.
				// findcars is reset to the full list, which drops any current filter.
				allcars.clear();
				allcars.addAll(result);
				findcars.clear();
				findcars.addAll(result);

				changecars.clear();
				int len = allcars.size();
				for (int i = 0; i < len; i++) {
					if (allcars.get(i).getType().equals("1")) {
						changecars.add(allcars.get(i));
					}
				}
				carsGroupAdapter.notifyDataSetChanged();
				bindAutoCompleteTextView();
				
				// Stores the fresh list so the next visit starts with it offline.
				DataHelper dh = new DataHelper(MainApplication.getInstance());
				dh.addAllCars(result);
				dh.close();
			}
		}

	}

	class PublicCarsAsyncTask extends AsyncTask<Context, Integer, List<CarInfo>> {

		@Override
		protected List<CarInfo> doInBackground(Context... params) {
			List<CarInfo> cars = new ArrayList<CarInfo>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", "busList");
			// Requests only the first page.
			map.put("y", "{\"pageNo\":\"1\"}");
			try {
				String data = WebServiceUtil.HttpClientDoGet(map, "http://api.fleet.example:8980/rtb/r");
				System.out.println("获得数据：" + data);
				JSONObject jsondata = new JSONObject(data);
				String code = jsondata.optString("code");
				// Only code "0" is parsed; any other code returns an empty list.
				if (!"".equals(code) && code.equals("0")) {
					JSONArray jsonarray = jsondata.getJSONArray("data");
					int len = jsonarray.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonarray.getJSONObject(i);
						CarInfo car = new CarInfo();
						// A missing or mistyped field throws; the catch below then returns the
						// cars parsed before that item.
						car.setId(item.getInt("id"));
						car.setNumber(item.getString("number"));
						car.setPlate(item.getString("plate"));
						car.setSpeed(item.getDouble("speed"));
						car.setLongitude(item.getDouble("longitude"));
						car.setLatitude(item.getDouble("latitude"));
						car.setLastUpdate(item.getString("lastUpdate"));
						cars.add(car);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
			return cars;
		}

		@Override
		protected void onPostExecute(List<CarInfo> result) {
			// An empty result keeps the previous public list.
			if (result.size() > 0) {
				publiccars.clear();
				publiccars.addAll(result);
				carsGroupAdapter.notifyDataSetChanged();
			}
		}
	}
}
