// Stand-in for the iFlytek SDK's com.iflytek.speech.RecognizerResult: one piece of recognised text.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult() {
	}

	public RecognizerResult(String text) {
		this.text = text;
	}
}
