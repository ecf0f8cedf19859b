/*
 * Shows a score list on its own screen, backed by the static MusicAct.treeSet.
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

import java.util.TreeSet;

public class ScoreActivity extends Activity {
	static String TAG = "myself";
	ListView scoreListView ;
	ProgressBar progressBar;
	ScoreAdapter scoreListAdapter;
	public String shiftInfo;
	TextView shift_name_text_view;
	TextView shift_info_text_view;
	private static final int SHARE_MENU = 0;
	private static final int FILTER_MENU = 1;
	private static final int CLIPBOARD_MENU = 2;
	public static Handler fromHandle;
	public TreeSet scoreSet = new TreeSet();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		// This takes the same set object, not a copy, so MusicAct.treeSet must already be non-null
		// before this screen opens. Otherwise the size() call below fails.
		scoreSet  = MusicAct.treeSet;
		Log.d(TAG, "stationInfoSet.size():" + scoreSet.size());
		scoreListView = (ListView) this.findViewById(R.id.stationList);
		
		Button backButton = (Button) this.findViewById(R.id.back_to_last);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing the activity returns to the previous screen.
				ScoreActivity.this.finish();
			}
		});

		
		// The adapter gets the set that was just taken from MusicAct, so later changes to it by
		// MusicAct reach this list only when the list redraws.
		scoreListAdapter = new ScoreAdapter(ScoreActivity.this, scoreSet);
		scoreListView.setAdapter(scoreListAdapter);

 		 
		scoreListView = (ListView) this.findViewById(R.id.stationList);
		
	}
}
