/*
 * Feeds a ListView with score rows built from a sorted set. The constructor copies the set into an
 * array, and getCount caps the row count at ten. getView binds each ScoreItem's time and score
 * into a recycled or newly inflated row. The Context must be an Activity, because rows are
 * inflated through its layout inflater.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.TreeSet;

public class ScoreAdapter extends BaseAdapter {
	
	String TAG="myself";
	private int selectItem = -1;

    Context mContext;
	Object[] scoreList;
	
    public ScoreAdapter(Context context, TreeSet scoreSet) {
    	Util.debug("passStationInfoSet size:"+scoreSet.size());
    	// toArray keeps the TreeSet's sort order, so the ten rows shown are the first ten in that
    	// order, and later changes to the set do not reach this array.
    	scoreList = scoreSet.toArray();
    	mContext=context;
    } 
    
    public int getCount() {
    	int count;
    	if(scoreList==null)count = 0;
    	else count = scoreList.length;
    	//最多显示10条记录
    	if(count>10)count=10;
    	Log.d(TAG,"passStationInfoMap.size:"+count);
    	return count;
    } 
    
    public Object getItem(int position) {
    	return scoreList[position];
    } 

    public long getItemId(int position) {
    	return position;
    } 
    
    public void setSelectItem(int ii) {
        this.selectItem=ii;
    } 
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder; 
    	View itemView;
    	if (convertView != null) { 
    		itemView = convertView;
    		holder = (ViewHolder) itemView.getTag(); 
    	} else { 
    		// Each new row stores its two TextViews in a ViewHolder tag, so recycled rows skip the
    		// findViewById lookups.
    		itemView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.score_listitem, null); 
    		holder = new ViewHolder(); 
    		holder.textviewStationId = (TextView) itemView.findViewById(R.id.textviewStationId); 
    		holder.textviewStationName = (TextView) itemView.findViewById(R.id.textviewStationName); 
    		itemView.setTag(holder); 
    	} 
    	
    	ScoreItem scoreItem = (ScoreItem)(scoreList[position]);

    	try{
    		holder.textviewStationId.setText("时间:"+scoreItem.datetime);
    		String temp = "分数:"+scoreItem.score;
    		holder.textviewStationName.setText(temp);
    	}
        catch(RuntimeException e){ 
        	e.printStackTrace();
        } 

		//双行背景设为透明
		if(position%2!=0){
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}

		return itemView; 
    } 
        
    public final class ViewHolder { 
    	public TextView textviewStationId; 
    	public TextView textviewStationName; 
    } 
}
