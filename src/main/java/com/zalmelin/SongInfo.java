package com.zalmelin;

//歌曲信息
public class SongInfo { 
	//歌曲名
	public String songName="";
	//歌曲的路径
	public String songUrl="";
}
