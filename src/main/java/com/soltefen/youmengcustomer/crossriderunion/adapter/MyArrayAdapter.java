/*
 * Backs an autocomplete field by keeping the full array unchanged and letting a Filter build a
 * narrower list of the entries whose toString() contains the typed text. The narrower list then
 * replaces the displayed one, and getView writes each item's toString() into a recycled or newly
 * inflated TextView. An empty or null query restores the whole array.
 */
package com.soltefen.youmengcustomer.crossriderunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自动补全用的列表：输入的文字出现在某项 toString() 的任何位置（不分大小写）即匹配，
 * 不像 ArrayAdapter 只匹配开头。resource 的根视图须是 TextView。
 */
public class MyArrayAdapter<T> extends BaseAdapter implements Filterable {
	private final LayoutInflater mInflater;
	private final int mResource;
	/**
	 * Fixed-size list over the constructor's array from Arrays.asList, so it shows the caller's
	 * array contents; every filter pass starts from it.
	 */
	private final List<T> mOriginalValues;
	/**
	 * The displayed list: either mOriginalValues itself or a fresh list from the last filter run.
	 */
	private List<T> mObjects;
	/**
	 * Created on the first getFilter call and reused after that.
	 */
	private ArrayFilter mFilter;

	public MyArrayAdapter(Context context, int resource, T[] objects) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mOriginalValues = Arrays.asList(objects);
		mObjects = mOriginalValues;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; the parent is passed
			// only for layout parameters.
			view = (TextView) mInflater.inflate(mResource, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setText(getItem(position).toString());
		return view;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> values;
			if (constraint == null || constraint.length() == 0) {
				values = mOriginalValues;
			} else {
				// Both sides are lowercased, so typing "RO" matches "Main Road" at any position.
				String text = constraint.toString().toLowerCase();
				values = new ArrayList<T>();
				for (T value : mOriginalValues) {
					if (value.toString().toLowerCase().contains(text)) {
						values.add(value);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mObjects = (List<T>) results.values;
			// A result with items refreshes the list; zero matches instead marks the current data
			// as invalid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
