// Stand-in for the iFlytek SDK's com.iflytek.ui.RecognizerDialog (microphone plus cloud recognizer).
// Here what is typed into the text field (android.R.id.edit) is what was "said"; the OK button
// (android.R.id.button1) ends the recognition.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog extends Dialog {
	private final EditText input;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(context);
		input.setId(android.R.id.edit);
		layout.addView(input);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	// Engine, area, grammar and sample rate mean nothing to typed text.
	public void setEngine(String engine, String area, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		input.setText("");
		super.show();
	}

	private void finish() {
		String text = input.getText().toString();
		if (text.trim().length() == 0) {
			// Nothing heard: the dialog stays open; the screens cancel it themselves.
			if (listener != null) {
				listener.onEnd(new SpeechError("没有听到说话"));
			}
			return;
		}
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(new RecognizerResult(text));
		if (listener != null) {
			listener.onResults(results, true);
			listener.onEnd(null);
		}
		dismiss();
	}
}
