/*
 * Shows the phone's song list. onCreate fills a header with the song limit read from a string
 * resource, binds a SongMenuAdapter over the song map held by LocalSong, and wires the back button
 * to close the screen.
 */
package com.zalmelin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class SongMenuActivity extends Activity{
	public String shiftInfo;
	TextView shift_name_text_view;
	TextView shift_info_text_view;
	ProgressBar progressBar;
	ListView songListView;
	SongMenuAdapter songListAdapter;
	public static Handler fromHandle;
	static String TAG="myself";
	
	public HashMap songInfoMap=new HashMap();
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.song_menu);
        
        TextView max_info_text_view = (TextView)findViewById(R.id.max_info_text_view);
        // The max_song_count string resource must hold a decimal integer, or parsing throws and
        // the screen fails to open.
        int max_song_count=new Integer(getString(R.string.max_song_count));
        max_info_text_view.setText("您手机歌曲清单(最多"+max_song_count+"首)");
        
    	// Only the reference is taken, so this screen and LocalSong share one map object.
    	songInfoMap = LocalSong.songInfoMap; 
    	
    	Log.d(TAG,"stationInfoSet.size():"+songInfoMap.size());
    	
        songListView = (ListView)findViewById(R.id.stationList);

    	//返回上一页面
        Button backButton = (Button)findViewById(R.id.back_to_last);
        backButton.setOnClickListener(new View.OnClickListener(){   
            public void onClick(View view){  
            	// finish returns to whichever screen started this one.
            	finish();
            }       
        });
        
    	songListAdapter = new SongMenuAdapter(this, songInfoMap);
        songListView.setAdapter(songListAdapter);
        songListView = (ListView)findViewById(R.id.stationList);
       
    }
	
}
