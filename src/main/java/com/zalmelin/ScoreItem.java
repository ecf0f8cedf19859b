/*
 * Serializable record of one result: a time string and an integer score.
 */
package com.zalmelin;

import java.io.Serializable;

public class ScoreItem implements Serializable{ 
	//时间
	public String datetime="";
	//分数
	public int score=0;
	 
}
