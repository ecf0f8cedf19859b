/*
 * Shows a fixed help screen. The help_main layout is inflated into the helpContentView container
 * of help_start. The text view is then filled with a numbered Chinese list of voice commands and
 * usage tips, and the return button closes the activity.
 */
package com.zalmelin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpPage extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_start);
		
		LinearLayout main_layout=(LinearLayout)findViewById(R.id.helpContentView);
		LayoutInflater inflater = getLayoutInflater();
		// Passing a null parent means layout parameters declared on the help_main root are
		// ignored, so addView gives the view default container parameters.
		View mainView= inflater.inflate(R.layout.help_main, null);
		main_layout.addView(mainView);
		
		// This lookup runs after addView, so it also searches the inflated help_main views.
		TextView helpTextView = (TextView) findViewById(R.id.help_text_view);
		String text = "";
		text += "本软件通过声音控制以下功能:\n";
		text += "1)拨打电话语音指令:\"打电话给张三\",识别后立即拨出,如识别有误,请立即按挂断键注意通讯录中不能有重复的人名;\n";
		text += "2)发送短信语音指令:\"发短信给张三\",然后提示您说出短信内容,短信不会立即发出,您可以确认后再发出;\n";
		text += "3)打开QQ语音指令:\"打开QQ\",您的手机需安装QQ2011或2012版本;\n";
		text += "4)讲笑话语音指令:\"讲个笑话吧\",系统随机语音播报一个文字转语音的笑话(主要是节省流量,采用文本语音形式),若要停止笑话播放请按上部的停止音乐按钮;\n";
		text += "5)上网搜索语音指令:\"上网搜索\",然后提示您说出搜索关键字内容,然后通过百度搜索内容;\n";
		text += "6)播放歌曲语音指令:\"播放歌曲+本手机里面一首歌的歌名\",歌曲只能是本手机里面存储的歌曲,若要停止播放,请按上部的停止音乐按钮;\n";
		text += "7)打开相机语音指令:\"打开照相机\";\n";
		text += "8)查询当地天气:\"今天天气怎么样\";\n";
		text += "9)查询话费:\"查询话费\";\n";
		text += "10)退出语音指令:\"退出\";\n";
		text += "\n友情提示:1)说语音指令时,请在安静环境下,离手机10厘米左右,声音宏亮,语速匀称;\n";
		text += "2）本软件需要打开上网功能才能正常使用，正常通信费、流量费由运营商收取，与本软件无关；\n";
		helpTextView.setText(text);
		
		Button back = (Button) findViewById(R.id.help_return);
	    back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() returns to the previous activity on the back stack.
				HelpPage.this.finish();
			}
		});
	}
}
