/*
 * Static helpers: a stored default sound id, and playSound, which plays a raw resource through a
 * new MediaPlayer on the application context. Nothing plays for a zero id, a missing application,
 * a ringer mode other than normal, or a player that fails to be created. Each player is released
 * when its sound completes.
 */
package com.garbenor.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garbenor.core.XApplication;

/**
 * Plays short raw sounds, unless the phone is silent or on vibrate.
 */
public class SoundPlayManager {

	private static int sSoundResId;

	/**
	 * The default notification sound.
	 */
	public static void setSoundResId(int rawResId) {
		sSoundResId = rawResId;
	}

	public static int getSoundResId() {
		return sSoundResId;
	}

	public static void playSound(int rawResId) {
		Context context = XApplication.getApplication();
		if (context == null || rawResId == 0) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		MediaPlayer mp = MediaPlayer.create(context, rawResId);
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}
}
