// Stand-in for the iFlytek SDK's com.iflytek.speech.SynthesizerPlayer (cloud text-to-speech).
// It hands the text to Android's own TextToSpeech. Text asked for before the engine is bound is
// kept and spoken in onInit. Listener calls are made on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SynthesizerPlayer implements TextToSpeech.OnInitListener {
	private final TextToSpeech tts;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SynthesizerPlayerListener> listeners = new HashMap<String, SynthesizerPlayerListener>();
	private final ArrayList<String[]> pending = new ArrayList<String[]>();
	private boolean initDone = false;
	private int nextId = 0;

	private SynthesizerPlayer(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				final SynthesizerPlayerListener l = listener(id, false);
				if (l != null) {
					onMain(new Runnable() {
						public void run() {
							l.onPlayBegin();
						}
					});
				}
			}

			@Override
			public void onDone(String id) {
				end(id, null);
			}

			@Override
			public void onError(String id) {
				end(id, new SpeechError("语音合成失败"));
			}
		});
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer(context);
	}

	public synchronized void playText(String text, String params, SynthesizerPlayerListener listener) {
		String id = "tts" + (nextId++);
		if (listener != null) {
			listeners.put(id, listener);
		}
		// Before the engine is bound speak() fails; the text then waits for onInit.
		if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) == TextToSpeech.SUCCESS) {
			return;
		}
		if (!initDone) {
			pending.add(new String[] { id, text });
		} else {
			end(id, new SpeechError("语音合成失败"));
		}
	}

	public synchronized void cancel() {
		pending.clear();
		listeners.clear();
		tts.stop();
	}

	@Override
	public synchronized void onInit(int status) {
		initDone = true;
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
		for (String[] p : pending) {
			if (status != TextToSpeech.SUCCESS
					|| tts.speak(p[1], TextToSpeech.QUEUE_ADD, null, p[0]) != TextToSpeech.SUCCESS) {
				end(p[0], new SpeechError("语音合成失败"));
			}
		}
		pending.clear();
	}

	// The engine reports progress on its own threads, hence the locking.
	private synchronized SynthesizerPlayerListener listener(String id, boolean remove) {
		return remove ? listeners.remove(id) : listeners.get(id);
	}

	private void end(String id, final SpeechError error) {
		final SynthesizerPlayerListener l = listener(id, true);
		if (l != null) {
			onMain(new Runnable() {
				public void run() {
					l.onEnd(error);
				}
			});
		}
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
