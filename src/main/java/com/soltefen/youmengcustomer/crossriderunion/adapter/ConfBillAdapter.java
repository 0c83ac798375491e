/*
 * Feeds a list of PublicCardInfo cards into an Android list view, one row per card showing its
 * title, and lets at most one row expand to also show its source and content. The caller picks a
 * row with setSelectItem and then asks for a redraw. getView then compares each position with
 * selectItem and with sign, the position remembered as expanded, to decide whether to open or
 * close that row. Adding or removing cards clears both positions, since indexes shift.
 */
package com.soltefen.youmengcustomer.crossriderunion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCardInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfBillAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * -1 means no row is selected. It and sign are reset on add and remove because positions shift.
	 */
	private int selectItem = -1;
	/**
	 * Position last drawn expanded, or -1. It is cleared when that row collapses and set when it
	 * expands, and cleared on add and remove.
	 */
	private int sign = -1;

	public interface ControlListener {
		void viewChange();
	}

	private List<PublicCardInfo> mList = new ArrayList<PublicCardInfo>();
	private String Tag = ConfBillAdapter.class.getSimpleName();

	/**
	 * Keeps the caller's list itself, not a copy, so setDataList, addItem and removeItem change
	 * that same list. Changes the caller makes appear after the next notifyDataSetChanged.
	 */
	public ConfBillAdapter(Context context, List<PublicCardInfo> pList) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = pList;
	}

	/**
	 * Replaces the card list and refreshes the view.
	 *
	 * @param pList
	 */
	public void setDataList(List<PublicCardInfo> pList) {

		// 先复制：pList 可能就是 mList 本身
		pList = new ArrayList<PublicCardInfo>(pList);
		this.mList.clear();
		this.mList.addAll(pList);
		notifyDataSetChanged();
		LogUtil.debug(Tag, "[setDataList] the size of mList:" + mList.size());
	}

	public List<PublicCardInfo> getDataList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(PublicCardInfo row) {

		// contains relies on PublicCardInfo.equals, so a card equal to one already listed is
		// ignored and nothing is redrawn.
		if (!mList.contains(row)) {
			mList.add(row);
			notifyDataSetChanged();
			selectItem = -1;
			sign = -1;
		}
	}

	public void removeItem(PublicCardInfo row) {

		if (mList.contains(row)) {
			// remove drops only the first equal element.
			mList.remove(row);
			notifyDataSetChanged();
			selectItem = -1;
			sign = -1;
		}
	}

	/**
	 * 解析具体信息并绑定到列表中
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.bill_conf_item, parent, false);
			holder = new ViewHolder();
			holder.confId = (TextView) view.findViewById(R.id.ItemConfId);
			holder.arrowsPicture = (ImageView) view.findViewById(R.id.directImage);
			holder.costInside = (TextView) view.findViewById(R.id.Cost_Inside_Text);
			holder.timeLong = (TextView) view.findViewById(R.id.Time_Text);
			holder.arrow = (ImageView) view.findViewById(R.id.directImageDown);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final PublicCardInfo row = mList.get(position);
		holder.confId.setText(row.getTitle());
		holder.costInside.setText("来源："+row.getSource());
		holder.timeLong.setText(row.getContent());

		//储布列表中箭头的控制
        if(position == selectItem){
            if (sign == selectItem){
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.costInside.setVisibility(View.GONE);
                holder.timeLong.setVisibility(View.GONE);
                holder.confId.setVisibility(View.VISIBLE);
                holder.arrowsPicture.setVisibility(View.VISIBLE);
                sign = -1;
            }else{
                holder.confId.setVisibility(View.VISIBLE);
                holder.costInside.setVisibility(View.VISIBLE);
                holder.timeLong.setVisibility(View.VISIBLE);
                holder.arrowsPicture.setVisibility(View.INVISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                sign = selectItem;
            }
        }else{
            holder.confId.setVisibility(View.VISIBLE);
            holder.costInside.setVisibility(View.GONE);
            holder.timeLong.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.arrowsPicture.setVisibility(View.VISIBLE);
        }
		return view;
	}

	/**
	 * Caches the child views looked up once per inflated row; it is kept in the row's tag so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView confId;
		ImageView arrow;
		ImageView arrowsPicture;
		TextView costInside;
		TextView timeLong;
	}

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * Takes effect only on the next redraw, which the caller must request; sign is left unchanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
