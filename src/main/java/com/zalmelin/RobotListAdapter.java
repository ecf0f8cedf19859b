/*
 * Shows a list of messages held in the static infoMap, where each key is a row position as a
 * string ("0", "1", …) and each value is a tag, "@@", then the text. getCount and getItem read
 * that map directly, and getView picks a layout from the tag, then fills the row with a 1-based
 * number, the text and the current time. Rows alternate between two gray backgrounds. Callers fill
 * infoMap and then have the list redraw.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class RobotListAdapter extends BaseAdapter {
	private Context mContext;
	private int selectItem = -1;//单选
	/**
	 * Shared by every adapter instance; it must hold a key for each position from 0 to size()-1,
	 * because getView splits whatever value it finds.
	 */
	public static HashMap<String, String> infoMap = new HashMap<String, String>();
    public RobotListAdapter(Context mContext) {
       this.mContext = mContext;
    }
    
    public void setSelectItem(int selectItem) {
    	this.selectItem = selectItem;
    }
    
    @Override
    public int getCount() {
    	int count = 0;
    	if(infoMap == null) {
    		count = 0;
    	}
    	else{
    		count = infoMap.size();
    	}
       return count;
    }
    
    @Override
    public Object getItem(int position) {
       // Returns the raw "tag@@text" string, not the split text.
       return infoMap.get(""+position);
    }
    
    @Override
    public long getItemId(int position) {
       return position;
    }
 
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       // rows are never recycled; a fresh view is inflated every time
       View view = null;
       final ViewHolder holder;
       if (null != view) {
          holder = (ViewHolder)view.getTag();
       }
       else
       {
    	   String info = infoMap.get(""+position);
    	   // The limit of 2 keeps any later "@@" inside the text part.
    	   String[] tagAndinfoArr = info.split("@@", 2);
    	   
    	   
    	   if (tagAndinfoArr != null) {
    		   // Tag "0" selects the robot_listitem_0 layout; any other tag uses robot_listitem.
    		   if(tagAndinfoArr[0].equals("0")){
    			   view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.robot_listitem_0, null);   
    		   }
    		   else {
    			   view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.robot_listitem, null);   
    		   }
    	   }
    	   else {
    		   view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.robot_listitem, null);   
    	   }
          
          // A new holder is made for each inflated row, so the tag set here is never read back.
          holder = new ViewHolder();
          holder.title = (TextView)view.findViewById(R.id.textviewId);
          holder.value =(EditText)view.findViewById(R.id.content_str);
          holder.time = (TextView)view.findViewById(R.id.textviewTime);
          view.setTag(holder);
       }
       
       String info1 = infoMap.get(""+position);
  	   String[] tagAndinfoArr1 = info1.split("@@", 2);
  	   String info2 = info1;
  	   // Without "@@" the whole string is shown. For example, "0@@hello" at position 2 shows "3
  	   // hello".
  	   if (tagAndinfoArr1 != null && tagAndinfoArr1.length >= 2) {
  		 	info2 = tagAndinfoArr1[1];
	   }
     //设置数据
       holder.value.setText("" + (position+1) + " " + info2);
       // The time is the moment the row is bound, so it changes whenever the row is redrawn.
       holder.time.setText(Util.GetCurDatetimeLong());
       
       //设置背景颜色
       int alpha = 255;
       int gray = 220;
       // Even positions get LTGRAY and odd ones an opaque gray of 220. For example, position 2 is
       // LTGRAY and position 3 is the lighter gray.
       if(position%2 == 0)
       {
    	   view.setBackgroundColor(Color.LTGRAY);
       }
       else {
    	   int color = Color.argb(alpha, gray, gray, gray);
    	   view.setBackgroundColor(color);
       }
       
       return view;
    }
    
    public final class ViewHolder{
    	public TextView title;
		public EditText value;
		public TextView time;
	}
    
    class ImageOnClickListener implements View.OnClickListener
    {
        String url;
        Context mContext;
        int playingSongIndex = 0;
        String playingSongName = "";
 
        public ImageOnClickListener(Context mContext, String url, int playingSongIndex,String playingSongName)
        {
            this.url = url;
            this.mContext = mContext;
            this.playingSongIndex = playingSongIndex;
            this.playingSongName = playingSongName;
        }
        
		@Override
        public void onClick(View v)
        {
        }
    }
}
