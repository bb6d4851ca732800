/*
 * Plays short game sound effects through one SoundPool held in static fields. initSounds builds
 * the pool, using the Builder API on Lollipop and later and the older constructor before that. It
 * loads four raw resources and maps each resource id to its pool sound id. playSound and loopSound
 * build everything on first use, so callers pass resource ids such as soundCorrect1, not pool ids.
 */
package com.rennelin.geographiq.others;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.rennelin.geographiq.R;
import com.rennelin.geographiq.utils.GamePreference;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GameSoundPool {

	/**
	 * Shared by every caller; null until initSounds runs.
	 */
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;
	private static Integer LOOP = -1;
	private static Integer ONCE = 0;
	private static GamePreference pref;

	public static final int soundCorrect1 = R.raw.correct;
	public static final int soundHelp1 = R.raw.help;
	public static final int soundWrong1 = R.raw.wrong;
	public static final int soundHelpError = R.raw.helperror;

	public static void initSounds(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			createNewSoundPool();
		} else {
			createOldSoundPool();
		}

		soundPoolMap = new HashMap<Integer, Integer>(2);
		soundPoolMap.put(soundCorrect1, soundPool.load(context, soundCorrect1, 1));
		soundPoolMap.put(soundHelp1, soundPool.load(context, soundHelp1, 5));
		soundPoolMap.put(soundHelpError, soundPool.load(context, soundHelpError, 9));
		soundPoolMap.put(soundWrong1, soundPool.load(context, soundWrong1, 10));

		pref = new GamePreference(context);
	}

	@SuppressWarnings("deprecation")
	private static void createOldSoundPool() {
		// Up to 5 sounds can play at once on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void createNewSoundPool() {
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		soundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
	}

	public static void playSound(Context context, int index) {
		// pref is set only by initSounds, so the pool is made before pref is read.
		if (soundPool == null || soundPoolMap == null) {
			initSounds(context);
		}
		// Only playSound checks the audio setting; loopSound plays whatever it is set to.
		if (pref.isAudioEnabled()) {

			float volume = 0.5f;
			// ONCE (0) plays the sound one time at normal rate 1f, at half volume on both
			// channels.
			soundPool.play(soundPoolMap.get(index), volume, volume, 1, ONCE, 1f);
		}
	}

	public static void loopSound(Context context, int index) {
		if (soundPool == null || soundPoolMap == null) {
			initSounds(context);
		}

		float volume = 0.5f;
		// LOOP (-1) makes the sound repeat with no end.
		soundPool.play(soundPoolMap.get(index), volume, volume, 1, LOOP, 1f);
	}
}
