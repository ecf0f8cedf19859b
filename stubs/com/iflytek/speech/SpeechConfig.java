// Stand-in for the iFlytek SDK's com.iflytek.speech.SpeechConfig (only the RATE sample rates).
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}
