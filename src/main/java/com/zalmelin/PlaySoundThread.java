/*
 * Plays a queue of raw sound resources back to back on one MediaPlayer, or a single local file,
 * and ends its polling loop once the queue is empty. Callers fill the queue with addData or pick a
 * file with setLocalMusic, then start the thread. The completion listener of each queued sound
 * releases the player, posts this thread's what code to the handler, and calls playMusic for the
 * next entry. The static stopFlag is what ends run.
 */
package com.zalmelin;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlaySoundThread extends Thread {
	Context context;
	Handler mHandler;
	int what;
	/**
	 * Static, so setting it from anywhere ends the run loop of every running PlaySoundThread at
	 * its next poll.
	 */
	static public boolean stopFlag = false;
	MediaPlayer mp = null;
	int avgValue = 0;
	/**
	 * Pending sounds in the order MyComparator2 gives; each value is a resource id for
	 * MediaPlayer.create.
	 */
	TreeMap<Integer, Integer> data = new TreeMap<Integer, Integer>(
			new MyComparator2());
	String TAG = "myself22";
	long different = 0;
	boolean startCount = false;
	/**
	 * 0 plays the queue in data, 1 plays the file at localUrl; whichever of addData or
	 * setLocalMusic ran last decides.
	 */
	int fileType = 0;
	String localUrl = "";

	public PlaySoundThread(Context context, Handler handler, int what) {
		this.context = context;
		this.mHandler = handler;
		this.what = what;
	
	}

	// 开始播放音乐
	public void playMusic() {
		int music;
		if (fileType == 0) {
			Set<Map.Entry<Integer, Integer>> set = data.entrySet();

			Iterator<Map.Entry<Integer, Integer>> i = set.iterator();

			if (i.hasNext()) {

				Map.Entry<Integer, Integer> me = i.next();

				Integer e = me.getValue();

				Integer key = me.getKey();
				music = e.intValue();
				// Removing the entry before playback lets the next playMusic call pick up the
				// following one.
				data.remove(key);
				if (mp != null) {
					try {
						mp.reset();
						mp.stop();
						Log.d(TAG, "setMusic mp.stop() ");
						mp.release();
						Log.d(TAG, "setMusic mp.release() ");
					} catch (RuntimeException ex) {

					}
				}
				mp = MediaPlayer.create(context, music);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						try {
							try {
								mp.stop();
								Log.d(TAG, "onCompletion mp.stop() ");
								mp.reset();
								Log.d(TAG, "onCompletion mp.reset() ");
								mp.release();
								Log.d(TAG, "onCompletion mp.release() ");

								Message message = new Message();
								message.what = what;
								message.obj = "";
								mHandler.sendMessage(message);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							playMusic();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false leaves the error unhandled, so the completion listener is
						// called and the chain goes on to the next queued sound.
						return false;
					}
				});
				mp.start();
			} else {
				// With the queue empty, raising the flag lets run leave its loop and release the
				// player.
				stopFlag = true;
			}
		} else {
			File file=new File(localUrl);
			Util.debug("localUrl:" + localUrl);
			if(file.exists()){
				Uri uri = Uri.parse(localUrl);
				if (mp != null) {
					try {
						mp.reset();
						mp.stop();
						mp.release();
					} catch (RuntimeException ex) {
						
					}
				}
				
				// This branch plays once and never sets stopFlag, so run keeps polling until the
				// flag is set elsewhere.
				mp = MediaPlayer.create(context, uri);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						try{
							mp.stop();
							Log.d(TAG, "onCompletion mp.stop() ");
							mp.reset();
							Log.d(TAG, "onCompletion mp.reset() ");
							mp.release();
						}catch (Exception e) {
							
						}
					}
				});
			}
		}
	}

	public void addData(int key, int val) {
		// A key the comparator finds equal to an existing one keeps a single entry, with the newer
		// value.
		data.put(new Integer(key), new Integer(val));
		fileType = 0;
	}

	public void setLocalMusic(String path) {
		localUrl = path;
		fileType = 1;
	}

	public void mkdir(int avgValue) {

	}

	@Override
	public void run() {
		stopFlag = false;
		playMusic();

		// Polls every 150 ms; an interrupt only prints the stack trace and does not end the loop.
		while (true) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if (stopFlag) {
				break;
			}
		}
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
				data.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
