/*
 * Shows the four alarm settings as a list backed by AlarmSetupAdapter and lets the user edit the
 * time and title through dialogs. Settings are stored with Util preferences under the keys
 * alarmOnOff, repeatOnOff, alarmTime and alarmTitle. Each edit here writes the preference first
 * and then calls refresh, which builds a fresh adapter so the list reads the stored values again.
 * Rows 0 and 1 are checkboxes that the adapter handles itself, so clicks on them do nothing here.
 */
package com.zalmelin;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmSetupActivity extends ListActivity {
	
	AlarmSetupAdapter adapter2 ;
	SimpleAdapter adapter;
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
	Calendar dateAndTimeEnd=Calendar.getInstance(Locale.CHINA);
	CheckBox cbSms =null;
	CheckBox cbPhone=null;
	String alarmOnOff="0";
	String repeatOnOff="0";
	String alarmTime="08:00";
	String alarmTitle="您有一个待办事宜";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable dr_header = getResources().getDrawable(R.drawable.help_header_bg);
		getWindow().setBackgroundDrawable(dr_header); 
		
		alarmOnOff = Util.getPreferences(this,"alarmOnOff");
		repeatOnOff = Util.getPreferences(this,"repeatOnOff");
		alarmTime = Util.getPreferences(this,"alarmTime");
		alarmTitle = Util.getPreferences(this,"alarmTitle");
		// Missing keys fall back to off, off, 08:00 and the default title, the same defaults the
		// adapter uses.
		if (alarmOnOff==null) alarmOnOff="0";
		if (repeatOnOff==null) repeatOnOff="0";
		if (alarmTime==null) alarmTime="08:00";
		if (alarmTitle==null) alarmTitle = "您有一个待办事宜";
		
		refresh();
		
	}
	
	/**
	 * Builds a new adapter rather than notifying the old one, because the adapter reads
	 * preferences only in its constructor.
	 */
	private void refresh(){
		adapter2 = new AlarmSetupAdapter(this);
		setListAdapter(adapter2);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		
		if(position==0||position==1)
		{
		
		}else if(position==2)
		{
			//弹出
			
			Date myDate=null;
			// alarmTime is kept as "HH:mm". Parsing it gives a Date whose hour and minute seed the
			// picker, so "07:05" opens the picker at 7 and 5.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm"); 
			try{
				myDate = format.parse(alarmTime);
			}catch(Exception e){}
			dateAndTime.setTime(myDate);
			TimePickerDialog dlg=new TimePickerDialog(this,
					timeSetListener,
					dateAndTime.get(Calendar.HOUR_OF_DAY),
					dateAndTime.get(Calendar.MINUTE),
					true);// 24-hour view
				
			dlg.show();
		}
		else if(position==3)
		{
			
			final EditText inputTitle = new EditText(this);
			// Reads the stored title rather than the alarmTitle field, which is only set in
			// onCreate, so the dialog starts from the last saved value.
			String oldValueAlarmTitle = Util.getPreferences(this,"alarmTitle");
			
			if (oldValueAlarmTitle==null) oldValueAlarmTitle="您有一个待办事宜";
			inputTitle.setText(oldValueAlarmTitle);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定提醒时间").setIcon(android.R.drawable.ic_dialog_info).setView(inputTitle).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // Stores the text as typed; refresh then makes row 3 show it.
				 Util.setPreferences(AlarmSetupActivity.this, "alarmTitle", inputTitle.getText().toString());
				 refresh();
			  }
			 });
			 builder.show();
			
		}

	}
	
	TimePickerDialog.OnTimeSetListener timeSetListener =new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute){
			// Zero-pads by prefixing "0" and keeping the last two characters. Hour 7 becomes "07"
			// and stays "07", while hour 13 becomes "013" and then "13", so the stored time is
			// always "HH:mm".
			String hourStr=hourOfDay+"";
			hourStr="0"+hourStr;
			hourStr=hourStr.substring(hourStr.length()-2);
			String minuteStr=minute+"";
			minuteStr="0"+minuteStr;
			minuteStr=minuteStr.substring(minuteStr.length()-2);
			alarmTime=(hourStr+":"+minuteStr);
			Util.setPreferences(AlarmSetupActivity.this, "alarmTime", alarmTime);
			refresh();
		}  
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes this screen. The method returns false for every key, the back key included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}
	
}
