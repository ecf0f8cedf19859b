// Stand-in for the iFlytek SDK's com.iflytek.speech.SpeechError: an error with a description.
package com.iflytek.speech;

public class SpeechError {
	private final String desc;

	public SpeechError(String desc) {
		this.desc = desc;
	}

	public String getErrorDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return desc;
	}
}
