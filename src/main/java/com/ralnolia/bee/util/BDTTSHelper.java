/*
 * Keeps one TextToSpeech engine per process. Text asked for before the engine has started is held,
 * then spoken once onInit reports success, after the language is set to Locale.CHINA.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.ralnolia.bee.org.tools.ProfileTools;

import java.util.Locale;

/**
 * Speaks the order texts through Android's TextToSpeech, when the TTS setting is on.
 */
public class BDTTSHelper implements TextToSpeech.OnInitListener {

	private static BDTTSHelper instance;
	private final TextToSpeech tts;
	private boolean ready;
	private String pending;

	private BDTTSHelper(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), this);
	}

	public static synchronized BDTTSHelper getBDTTSHelper(Context context) {
		if (instance == null) {
			instance = new BDTTSHelper(context);
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			tts.setLanguage(Locale.CHINA);
			if (pending != null) {
				speak(pending);
				pending = null;
			}
		}
	}

	public void speak(String text) {
		if (!ProfileTools.getInstance().getTTS()) {
			return;
		}
		if (!ready) {
			// Only the latest early text is held and an earlier one is replaced; if init failed,
			// the held text is never spoken.
			pending = text;
			return;
		}
		// QUEUE_ADD plays after anything already speaking instead of cutting it off.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
	}
}
