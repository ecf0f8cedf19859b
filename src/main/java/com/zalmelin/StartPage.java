/*
 * Splash screen that opens full screen without a title bar. A background thread then waits two
 * seconds, starts FrameTab and finishes this activity so Back does not return here.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class StartPage extends Activity
{
    public void onCreate(Bundle savedInstanceState)
    {
    	Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); // 使用FLAG的方式，其中一种全屏方法
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 标题栏消失
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_page_layout);
        
        WaitDataThread waitDataThread = new WaitDataThread();
 		waitDataThread.start();
		
    }
    
    public class WaitDataThread extends Thread {
	   	public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged, and FrameTab still opens.
				e.printStackTrace();
			}
	   	    
		    Intent frameTabIntent = new  Intent(StartPage.this, FrameTab.class);
	    	startActivity(frameTabIntent);
	    	StartPage.this.finish();
    	}
    }

}
