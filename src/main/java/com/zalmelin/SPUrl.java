/*
 * Builds styled text that puts a title before a URL and makes only the URL part clickable.
 */
package com.zalmelin;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;

public class SPUrl {
	String title = "";
	String url = "";

	public SPUrl(String title,String url){
		this.title = title;
		this.url = url;
	}
	
	public SpannableString getSp(){
		
		SpannableString sp = new SpannableString(title + url);
		
		//设置超链接
		sp.setSpan(new URLSpan(url), title.length(),title.length() + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

		return sp;
	}
 
}
