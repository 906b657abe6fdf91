/*
 * Loads audio assets and wraps them behind a common play, stop and dispose interface. Short
 * effects go through one shared SoundPool, and background music goes through its own looping
 * MediaPlayer. Both kinds check the outer soundEnabled flag on play, which starts false, so
 * nothing sounds until it is set true. Either loader wraps an IOException in a RuntimeException
 * naming the file.
 */
package br.com.dormelor.board.infra.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class AndroidAudio {
	AssetManager assets;
	SoundPool soundPool;
	private AudioManager mgr;
	boolean soundEnabled;

	public AndroidAudio(Activity activity) {
		mgr = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// Hardware volume keys then adjust the music stream, the stream the pool plays on and the
		// one whose volume scales effects.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		// Allows up to 20 simultaneous effect streams; the last argument is the sample-rate
		// quality, 0 by default.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public AndroidSound newSound(String filename) {
		return newSound(filename, 0);
	}

	/**
	 * loops goes straight to SoundPool.play, where 0 plays once and -1 repeats until stopped.
	 * Loading can finish after this returns, so a play made at once may be silent.
	 */
	public AndroidSound newSound(String filename, int loops) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(filename);
			int soundId = soundPool.load(assetDescriptor, 0);
			assetDescriptor.close();
			return new AndroidSoundPool(soundPool, soundId, loops);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + filename + "'", e);
		}
	}

	public AndroidSound newMusic(String filename) {
		try {
			AssetFileDescriptor assetDescriptor = assets.openFd(filename);
			MediaPlayer mediaPlayer = new MediaPlayer();
			// The asset sits inside the package file, so the player needs its offset and length,
			// not just the descriptor.
			mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
			assetDescriptor.close();
			// prepare blocks until the player is ready, so play can start at once.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			return new AndroidMusic(mediaPlayer);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + filename + "'", e);
		}
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	private class AndroidMusic implements AndroidSound {
		MediaPlayer mediaPlayer;

		public AndroidMusic(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}

		public void play() {
			if (!AndroidAudio.this.soundEnabled)
				return;
			if (mediaPlayer.isPlaying())
				return;
			mediaPlayer.start();
		}

		public void dispose() {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}

		public void stop() {
			if (mediaPlayer.isPlaying()) {
				// Pausing keeps the position, so the next play resumes the music instead of
				// restarting it.
				mediaPlayer.pause();
			}
		}
	}

	private class AndroidSoundPool implements AndroidSound {
		int soundId;
		SoundPool soundPool;
		int streamid = -1;
		private int loops;

		public AndroidSoundPool(SoundPool soundPool, int soundId, int loops) {
			this.soundId = soundId;
			this.soundPool = soundPool;
			this.loops = loops;
		}

		public void play() {
			if (AndroidAudio.this.soundEnabled) {
				float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales each effect by the current music volume; for example 7 of 15 gives about
				// 0.47 per channel.
				float volume = streamVolumeCurrent / streamVolumeMax;
				// Only the newest stream id is kept, so stop halts the latest play of this sound
				// and not earlier overlapping ones.
				streamid = soundPool.play(soundId, volume, volume, 1, loops, 1);
			}
		}

		public void dispose() {
			// Unloads only this sample; the shared pool stays in use for other sounds.
			soundPool.unload(soundId);
		}

		public void stop() {
			// -1 means play has not yet run with sound enabled, so there is nothing to stop.
			if (streamid != -1) {
				soundPool.stop(streamid);
			}
		}
	}

	public interface AndroidSound {
		public void play();

		public void stop();

		public void dispose();
	}

}
