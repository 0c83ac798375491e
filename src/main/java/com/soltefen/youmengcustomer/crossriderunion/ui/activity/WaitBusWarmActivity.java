/*
 * A settings screen for the waiting-for-bus reminder: how many stations ahead to warn, and whether
 * the warning is on. Both settings are kept together as one JSON text, for example
 * {"code":1,"station":3}, under the preference group "waitbuswarm" and the key "stations".
 * onCreate restores the label and the on/off image from that text, or stores a default when none
 * exists. Afterwards the station dialog and the on/off listener each rewrite the whole text. The
 * image's tag (0 or 1) supplies "code" when the station dialog saves. The on/off listener reads
 * "station" back from storage, so each change keeps the other setting.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitBusWarmActivity extends BaseUiActivity implements View.OnClickListener{

	private Button mBtnBack;
	private Button mThreeStation;
	
	private ImageView mOnOffDistance;
	
	private String Tag = "WaitBusWarmActivity";
	
	/**
	 * The station count is 1-based (from 1 up to the length of R.array.stations) and defaults to 3
	 * when nothing is stored.
	 */
	private int stationnum = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_bus_warm);
		mBtnBack = (Button)findViewById(R.id.login_reback_btn);
		mThreeStation = (Button)findViewById(R.id.btn_3_station);
		mOnOffDistance = (ImageView)findViewById(R.id.on_off_distance);			
		
		PreferHelper.readJson("waitbuswarm", "times");
		//提前站点设置
		JSONObject jsondata = PreferHelper.readJson("waitbuswarm", "stations");
		if(jsondata != null){
			try {
					stationnum = jsondata.getInt("station");
								
					// The stored count is 1-based, so station 3 shows the third entry, at index 2.
					String station = getResources().getStringArray(R.array.stations)[jsondata.getInt("station") - 1];  
					mThreeStation.setText(station);
					
					if(jsondata.getInt("code") == 1)
					{
						mOnOffDistance.setBackgroundResource(R.drawable.checkbox_on);
						// The tag and the selected state are set together here; the listener
						// toggles the selected state and writes the tag from it.
						mOnOffDistance.setTag(1);
						mOnOffDistance.setSelected(true);
					}
					else
					{
						mOnOffDistance.setBackgroundResource(R.drawable.checkbox_off);
						mOnOffDistance.setTag(0);
					}
			
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// The default is off with 3 stations. The tag is set to 0 so that a later station
			// choice saves "code":0.
			PreferHelper.writeJson("waitbuswarm", "stations", "{\"code\":0,\"station\":3}");
			mOnOffDistance.setTag(0);
		}
		
		mBtnBack.setOnClickListener(this);
		mThreeStation.setOnClickListener(this);
		
		mOnOffDistance.setOnClickListener(new CheckDistanceClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_reback_btn:
				
				this.finish();
				break;
			
			case R.id.btn_3_station:
				
				showThreeStationsDialog();
				break;
			default:
				break;
		}
	}
	
	
	public void showThreeStationsDialog() {    
	    new AlertDialog.Builder(this)    
	            .setTitle("提前站点提醒")    
	            .setSingleChoiceItems(R.array.stations, stationnum - 1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String station = getResources().getStringArray(R.array.stations)[which];  
						mThreeStation.setText(station);						
						stationnum = which + 1;
						
						// Picking the fifth row while the reminder is on saves
						// {"code":1,"station":5}.
						String str = "{\"code\":" + mOnOffDistance.getTag().toString() +",\"station\":"+(which + 1)+"}";
						PreferHelper.writeJson("waitbuswarm", "stations", str);
						
						dialog.dismiss(); 
					}
				})    
	            .show();    
	}  
	
	
	class CheckDistanceClickListener implements View.OnClickListener{

		public CheckDistanceClickListener() {
		}

		@Override
		public void onClick(View view) {
			// The new selected state decides the branch below and therefore the "code" value
			// written.
			view.setSelected(!view.isSelected());
			
			LogUtil.debug(Tag, "onClick");
			JSONObject jsondata = PreferHelper.readJson("waitbuswarm", "stations");
			// Used when nothing is stored or "station" can't be read; otherwise the stored count
			// is kept, so toggling does not change the chosen station.
			int count = 1;
			if(jsondata != null){
				try {
						count = jsondata.getInt("station");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(view.isSelected())
			{
				mOnOffDistance.setBackgroundResource(R.drawable.checkbox_on);
				mOnOffDistance.setTag(1);
				
				// The saved text keeps the stored station and the new state, e.g.
				// {"code":1,"station":3}.
				String str = "{\"code\":" + mOnOffDistance.getTag().toString() +",\"station\":"+count+"}";
				PreferHelper.writeJson("waitbuswarm", "stations", str);
			}
			else
			{
				mOnOffDistance.setBackgroundResource(R.drawable.checkbox_off);
				mOnOffDistance.setTag(0);
				
				String str = "{\"code\":" + mOnOffDistance.getTag().toString() +",\"station\":"+count+"}";
				PreferHelper.writeJson("waitbuswarm", "stations", str);
			}
			
		}
	}
	
	
}
