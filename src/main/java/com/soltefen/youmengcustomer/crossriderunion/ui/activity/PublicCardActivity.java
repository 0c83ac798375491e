/*
 * Lists the notices held in MainApplication.cards through ConfBillAdapter; tapping a row marks it
 * as the selected item and redraws the list. Opening the screen counts all notices as read: it
 * zeroes the shared unread count and hides the tab badge when one exists. MoreActivity picks up
 * the zero count on its next resume.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.adapter.ConfBillAdapter;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;

/**
 * 公告列表：点击一行展开或收起公告内容
 */
public class PublicCardActivity extends BaseUiActivity implements View.OnClickListener {

	private ConfBillAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_card);
		findViewById(R.id.login_reback_btn).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.getConfbillListView);
		adapter = new ConfBillAdapter(this, MainApplication.cards);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter decides how the selected row looks; notifyDataSetChanged redraws the
				// rows so the change shows.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});

		// 公告已读：清零并隐藏标签上的数字（从通知打开时标签页可能还不存在）
		MainApplication.newCardsInfo = 0;
		if (MainApplication.getInstance().mBageView != null) {
			MainApplication.getInstance().mBageView.hide();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_reback_btn:
			finish();
			break;
		}
	}
}
