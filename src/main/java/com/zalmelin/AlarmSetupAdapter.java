/*
 * Supplies AlarmSetupActivity's list with four fixed rows: alarm on/off and repeat on/off as
 * checkboxes, then the alarm time and the alarm title as text. Row labels come from string
 * resources in that order, and getView inflates a layout chosen by position: setup1 for both
 * checkbox rows, then setup2 and setup4. Checkbox changes write straight to the Util preferences
 * and to this adapter's cached copies. Time and title are only displayed; the activity edits those
 * and replaces the adapter to show new values.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class AlarmSetupAdapter extends BaseAdapter {
	CheckBox cb1 = null;
	CheckBox cb2 = null;
	private Context mContext;
	/**
	 * Holds the row labels. Its length of four sets getCount and so limits positions to 0–3.
	 */
	private String[] decs;
	String alarmOnOff="0";
	String repeatOnOff="0";
	String alarmTime="08:00";
	String alarmTitle="您有一个待办事宜";
	public AlarmSetupAdapter(Context c){		
		mContext=c;
		String[] sets = { 
				mContext.getString(R.string.alarmFlag), mContext.getString(R.string.repeatFlag),
				mContext.getString(R.string.alarmTime), mContext.getString(R.string.alarmTitle)
				};
		decs=sets;
		// Values are read once here and follow the checkboxes after that, so a rebound row shows
		// what was last checked.
		alarmOnOff = Util.getPreferences(mContext,"alarmOnOff");
		repeatOnOff = Util.getPreferences(mContext,"repeatOnOff");
		alarmTime = Util.getPreferences(mContext,"alarmTime");
		alarmTitle = Util.getPreferences(mContext,"alarmTitle");
		// Uses the same fallbacks as AlarmSetupActivity, so both agree when a key was never saved.
		if (alarmOnOff==null) alarmOnOff="0";
		if (repeatOnOff==null) repeatOnOff="0";
		if (alarmTime==null) alarmTime="08:00";
		if (alarmTitle==null) alarmTitle="您有一个待办事宜";
	}
	
	@Override
	public int getCount() {
		return decs.length;
	}
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView=null;
			
		// convertView is ignored, so each call inflates a fresh row. Because positions stay within
		// 0–3, one of these branches always inflates a row.
		if(position==0||position==1)
		{
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.setup1, null);
		}
		else if(position==2)
		{
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.setup2, null);	
		}
		else if(position==3)
		{
			rowView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.setup4, null);
		}
		
		if(position==0)
		{
			TextView textviewName = (TextView)rowView.findViewById(R.id.timeTextName);
			textviewName.setText(decs[0]);
			cb1 = (CheckBox)rowView.findViewById(R.id.onOff);
			// The listener is attached before setChecked below. When the cached value is "1",
			// setChecked(true) changes the state, fires the listener and writes "1" back
			// unchanged.
			cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					alarmOnOff = cb1.isChecked() ? "1" : "0";
					if(cb1.isChecked()){
						Util.setPreferences(mContext,"alarmOnOff","1");
					}else{
						Util.setPreferences(mContext,"alarmOnOff","0");
					}
				}});
			// The label comes from the TextView, so the checkbox itself shows no text.
			cb1.setText("");
			if(alarmOnOff.equals("1")){
				cb1.setChecked(true);
			}else{
				cb1.setChecked(false);
			}
		}
		else if(position==1)
		{
			TextView textviewName = (TextView)rowView.findViewById(R.id.timeTextName);
			textviewName.setText(decs[1]);
			cb2 = (CheckBox)rowView.findViewById(R.id.onOff);
			cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				repeatOnOff = cb2.isChecked() ? "1" : "0";
				if(cb2.isChecked()){
					Util.setPreferences(mContext,"repeatOnOff","1");
				}else{
					Util.setPreferences(mContext,"repeatOnOff","0");
				}
			}});
			cb2.setText("");
			if(repeatOnOff.equals("1")){
				cb2.setChecked(true);
			}else{
				cb2.setChecked(false);
			}
		}
		else if(position==2)
		{
			// The time row shows the cached alarmTime string as stored, for example "08:00".
			TextView textviewName = (TextView)rowView.findViewById(R.id.timeTextName);
			textviewName.setText(decs[2]);
			TextView textviewValue = (TextView)rowView.findViewById(R.id.timeTextValue);
			textviewValue.setText(alarmTime);
		}
		else if(position==3)
		{
			// The title row uses setup4's own view ids, not the timeText ids shared by the other
			// layouts.
			TextView textviewName = (TextView)rowView.findViewById(R.id.friendNumberTextName);
			textviewName.setText(decs[3]);
			TextView textviewValue = (TextView)rowView.findViewById(R.id.friendNumber);
			textviewValue.setText(alarmTitle);
		}

		return rowView;  
	}
}
