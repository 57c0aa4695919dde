/*
 * Plays a looping background track and three short effects. The music player is static, so
 * activity lifecycle methods can start, pause and release it without holding an instance. Effects
 * go through a SoundPool owned by each instance. The two public flags switch music and effects on
 * or off separately.
 */
package net.sy599.sokoban;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;

public final class SoundManager {

	public static boolean musicEnabled = true, effectsEnabled = true;
	private static MediaPlayer mediaPlayer;
	private SoundPool soundPool;
	private SparseIntArray soundIds;

	public SoundManager(Context context) {
		mediaPlayer = MediaPlayer.create(context, R.raw.bg);
		mediaPlayer.setLooping(true);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Up to five effects can sound at once.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
		// Keys are raw resource ids and values are the pool's sample ids, so callers pass R.raw
		// ids to playEffect.
		soundIds.put(R.raw.action, soundPool.load(context, R.raw.action, 1));
		soundIds.put(R.raw.win, soundPool.load(context, R.raw.win, 1));
		soundIds.put(R.raw.dead, soundPool.load(context, R.raw.dead, 1));
	}

	public final void playEffect(int soundId) {
		// SparseIntArray.get returns 0 for a key that was never put, so ids other than the three
		// loaded ones are ignored.
		if (effectsEnabled && soundIds.get(soundId) > 0) {
			// Plays at full volume on both channels, with no looping and at normal rate.
			soundPool.play(soundIds.get(soundId), 1, 1, 1, 0, 1);
		}
	}

	public final void releaseEffects() {
		soundPool.release();
	}

	public static void playMusic() {
		if (musicEnabled) {
			mediaPlayer.start();
		}
	}

	public static void pauseMusic() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public static void releaseMusic() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
		}
	}
}
