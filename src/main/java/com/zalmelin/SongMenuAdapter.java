/*
 * Adapts a map of SongInfo objects to list rows, keyed by the row position as a decimal string
 * ("0", "1" and so on). getCount reports the map size, so the keys must run from "0" to size-1 for
 * every row to find its song. getView numbers each row from one and cycles four star images by
 * position.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class SongMenuAdapter extends BaseAdapter {
	
	String TAG="myself";
	private int selectItem = -1;

    Context mContext;
	HashMap songInfoMap;
	
    public SongMenuAdapter(Context context, HashMap songMap) {
    	Util.debug("passStationInfoSet size:"+songMap.size());
    	songInfoMap = songMap;
    	mContext=context;
    } 
    
    public int getCount() {
    	int count;
    	if(songInfoMap==null)count = 0;
    	else count = songInfoMap.size();
    	Log.d(TAG,"passStationInfoMap.size:"+count);
    	return count;
    } 
    
    public Object getItem(int position) {
    	// Looks up the string form of the position, and an absent key returns null.
    	return songInfoMap.get(""+position);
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
    		itemView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.song_listitem, null); 
    		holder = new ViewHolder(); 
    		holder.textviewStationId = (TextView) itemView.findViewById(R.id.textviewStationId); 
    		holder.starImage = (ImageView) itemView.findViewById(R.id.starImage); 
    		itemView.setTag(holder); 
    	} 
    	
    	// A null song makes the next lines throw; the catch below prints the trace, and the row
    	// keeps whatever text and image it already had.
    	SongInfo songItem = (SongInfo)(songInfoMap.get(""+position));

    	try{
    		holder.textviewStationId.setText(" "+(position+1)+"."+songItem.songName);
    		// The star image repeats every four rows: position 5 gives 5 % 4 = 1, so star1 is
    		// shown beside the text " 6." followed by the song name.
    		if(position %4==0){
	    		holder.starImage.setImageResource(R.drawable.star0);
			}else
			if(position %4==1){
				holder.starImage.setImageResource(R.drawable.star1);
			}else
			if(position %4==2){
				holder.starImage.setImageResource(R.drawable.star2);
			}else
			if(position %4==3){
				holder.starImage.setImageResource(R.drawable.star3);	
			}
    		
    	}
        catch(RuntimeException e){ 
        	e.printStackTrace();
        } 

		return itemView; 
    } 
        
    public final class ViewHolder { 
    	public TextView textviewStationId; 
    	public ImageView starImage; 
    } 
}
