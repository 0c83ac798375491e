/*
 * Shows nearby stations in a list view, one row per station with its label and its distance in
 * meters. The station list is held by reference and replaced as a whole through setNearbyStations,
 * which triggers a redraw. Inflation uses the application singleton as its context.
 */
package com.soltefen.youmengcustomer.crossriderunion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.NearbyStation;

import java.util.List;

public class NearbyStationAdapter extends BaseAdapter {
	/**
	 * Read when the adapter is created, so MainApplication.onCreate must already have set the
	 * instance.
	 */
	private MainApplication context = MainApplication.getInstance();
	private List<NearbyStation> nearbyStations;
	
	public NearbyStationAdapter(List<NearbyStation> nearbyStations) {
		super();
		this.nearbyStations = nearbyStations;
	}
	
	public void setNearbyStations(List<NearbyStation> nearbyStations) {
		this.nearbyStations = nearbyStations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nearbyStations.size();
	}

	@Override
	public Object getItem(int position) {
		return nearbyStations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		if (convertView == null)
			view = inflater.inflate(R.layout.nearbystationitem, null);
		else
			view = convertView;
		
		TextView t1 = (TextView) view.findViewById(R.id.textView1);
		TextView t2 = (TextView) view.findViewById(R.id.textView2);
		// A station whose name equals its number shows just the name; otherwise it shows the
		// number, then the name in brackets, e.g. number 12 and name Park give 12(Park).
		if (nearbyStations.get(position).getName().equals(nearbyStations.get(position).getNumber())) {
			t1.setText(nearbyStations.get(position).getName());
		} else {
			t1.setText(nearbyStations.get(position).getNumber() + "(" + nearbyStations.get(position).getName() + ")");
		}
		t2.setText(nearbyStations.get(position).getDistance() + "米");
		
		return view;
	}

}
