/*
 * play starts a mono, 16-bit, 8 kHz streaming track plus a daemon thread that keeps writing
 * silence into it; stop interrupts the thread, then stops and releases the track. Both methods are
 * synchronized and check track, so repeated play calls leave one track running and stop without
 * play does nothing.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Plays silence while an order runs, so the service stays in front and the headset's media
 * buttons come to this app.
 */
public class MediaPlayerHelper {

	private static final int RATE = 8000;
	private AudioTrack track;
	private Thread feeder;

	public MediaPlayerHelper(Context context) {
	}

	public synchronized void play() {
		if (track != null) {
			return;
		}
		// RATE / 2 is 4000 samples, which is half a second of audio; the buffer is 8000 bytes at
		// two bytes per sample.
		final short[] silence = new short[RATE / 2];
		final AudioTrack playing = new AudioTrack.Builder()
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
				.setAudioFormat(new AudioFormat.Builder().setSampleRate(RATE)
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
				.setTransferMode(AudioTrack.MODE_STREAM)
				.setBufferSizeInBytes(silence.length * 2)
				.build();
		playing.play();
		track = playing;
		feeder = new Thread(new Runnable() {
			@Override
			public void run() {
				// 半秒静音一段，一直写到停止
				while (!Thread.currentThread().isInterrupted()) {
					playing.write(silence, 0, silence.length);
					try {
						// Sleeping 400 ms after each 500 ms chunk refills the stream before it
						// runs dry.
						Thread.sleep(400);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "silence");
		feeder.setDaemon(true);
		feeder.start();
	}

	public synchronized void stop() {
		if (track != null) {
			feeder.interrupt();
			track.stop();
			track.release();
			track = null;
		}
	}
}
