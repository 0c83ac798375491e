/*
 * Feeds a ListView with bus line rows, each showing the line's number, its name and its operating
 * time. setLines swaps in a new list and asks the list to redraw, and getView inflates a row only
 * when the ListView has no view to recycle.
 */
package com.soltefen.youmengcustomer.crossriderunion.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.LineInfo;

import java.util.List;

/**
 * 公交线路列表：每行线路编号、名称和运营时间。
 */
public class AllLinesAdapter extends BaseAdapter {
	/**
	 * Inflation uses the application instance from MainApplication, so no Activity is needed to
	 * build the adapter.
	 */
	private MainApplication context = MainApplication.getInstance();
	/**
	 * Held by reference, not copied; getCount and getView read it on every call, so it must not be
	 * null.
	 */
	private List<LineInfo> lines;

	public AllLinesAdapter(List<LineInfo> lines) {
		super();
		this.lines = lines;
	}

	/**
	 * 换成新的线路列表并刷新
	 */
	public void setLines(List<LineInfo> lines) {
		this.lines = lines;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.alllinesitem, null);
		} else {
			view = convertView;
		}
		LineInfo line = lines.get(position);
		TextView number = (TextView) view.findViewById(R.id.textViewlinenumber);
		TextView name = (TextView) view.findViewById(R.id.textViewlinename);
		TextView time = (TextView) view.findViewById(R.id.textViewlinetime);
		number.setText(line.getNumber());
		name.setText(line.getName());
		// 与线路详情页一样，只显示 "#" 后面的运营时间
		String runtime = line.getSerTime();
		// A null value, or one without "#", is shown as is; for "A#06:00-22:00" the text after the
		// first "#" gives "06:00-22:00".
		if (runtime != null && runtime.indexOf("#") >= 0) {
			runtime = runtime.substring(runtime.indexOf("#") + 1);
		}
		time.setText(runtime);
		return view;
	}
}
