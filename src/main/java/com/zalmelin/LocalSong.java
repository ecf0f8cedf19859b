/*
 * Runs as a background thread that reads the device's external audio library, sorted by title key,
 * into the shared static songInfoMap. It then notifies the handler with what 0. Entries are keyed
 * "0", "1", … in insertion order, up to max. A title is skipped when it is null, when a
 * longer-than-one-character name starts with a listed ASCII symbol, letter or digit, or when it is
 * already in the map. getUrlByName later maps an exact title to its file path.
 */
package com.zalmelin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalSong extends Thread{
    /**
     * checkExist depends on the keys staying contiguous from "0".
     */
    public static HashMap<String, SongInfo> songInfoMap = new HashMap<String, SongInfo>();	//系统定义的歌曲播放列表
    /**
     * Static, so each new instance replaces the context that makeList queries.
     */
    static Context context;
    Handler mHandler;
    int max;
    
	public LocalSong(Context c, Handler handler, int maxsong) {          
	      super();  
	      context = c;
	      mHandler = handler;
	      max = maxsong;
	}
	
	//根据歌曲名称取得歌曲地址
	public static String getUrlByName(String song) 
	{
		// Returns an empty string when no title matches exactly.
		String result = "";
		Set<Map.Entry<String, SongInfo>> entries = songInfoMap.entrySet();//取表中所有项
		for(Iterator<Map.Entry<String, SongInfo>> it = entries.iterator(); it.hasNext();)
		{
			Map.Entry<String, SongInfo> e = it.next();//取得一项
			SongInfo si = e.getValue();	//取得对应的值
			if(si.songName.toString().equals(song))
			{
				result = si.songUrl;
				break;
			}
		}
		return result;
	}

	//系统歌曲列表, 返回歌曲个数
    private  int makeList()
    {
    	ContentResolver cr = context.getContentResolver();  
    	
    	Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;//音乐库
    	Cursor result = cr.query(uri, null, null, null, 
                        MediaStore.Audio.Media.TITLE_KEY);
        
        //清空播放列表
        songInfoMap.clear();
        
        // A null cursor or an empty library returns 0 and leaves the map cleared.
        if ((result != null) && (result.moveToFirst()))//有歌曲 
        {
        	int i = 0;
            do 
            {
            	int index = result.getColumnIndexOrThrow
						(MediaStore.Audio.Media.TITLE);  //得到歌曲名的列
				String name = result.getString(index)    //根据列序号得到相应数据
							.replace(",", "，");        //把字符串中的,变成，
                
    			// Inside do-while, continue jumps to moveToNext, so skipped rows still advance the
    			// cursor. i is not incremented, which keeps the keys gapless.
    			if(checkDonotknow(name)){//排除不可以认识的
    				continue;
    			}
				if(checkExist(name)){//排除重复的
    				continue;
    			}

				SongInfo si = new SongInfo();
				si.songName = name;
                
				int index2 = result.getColumnIndexOrThrow
					( MediaStore.Audio.Media.DATA);	 //得到歌曲路径的列
				String url = result.getString(index2);//根据列序号得到相应数据				
										  

				si.songUrl = url;
				
                songInfoMap.put(""+i, si);

                i++;
                // Checked only after an insertion: with max 3 the keys are "0", "1" and "2". With
                // max 0 or less, one song is still stored.
                if(i >= max)
                	break;
            } while (result.moveToNext());
            
            result.close();
            return i;
        }
        if (result != null) result.close();
        return 0;
    }
    
    public void run(){
    	
    	makeList();

		// Sent even when no songs were found, so the receiver cannot tell success from an empty
		// list.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = "song list load ok";
	    mHandler.sendMessage(msg);
    }
    
    /*  此函数用来判断歌曲名是否可以认识,
    * 名称为null, 或者长度大于1且以特殊符号、英文字母或数字开头时,
    *就不认识了
    *如果不可以认识,返回true
    */
   public boolean checkDonotknow(String name){
	   if(name == null)
		   return true;
	   String unknownFirstChars = "!@,#$%^&*()_+-=,.<>?:abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	   // Single-character titles are never rejected here: "A" is kept, while "Ab" is rejected.
	   if(name.length() > 1){
		   String firstname = name.substring(0, 1);
		   if(unknownFirstChars.indexOf(firstname) >= 0)
			   return true;
	   }
	   return false;
	   
   }
   
   /*
    * 歌曲名是否已在播放列表中
    * */
   public boolean checkExist(String name){
	   if(name != null){
		   int i;
		   // Looks up keys "0" to size-1; with two entries it checks "0" and "1".
		   for(i = 0; i < songInfoMap.size(); i++){
			   SongInfo item = songInfoMap.get(i+"");
			   if(item.songName.equals(name)){
				   return true;
			   }
		   }
		   return false;
	   }
	   return false;
   }
}
