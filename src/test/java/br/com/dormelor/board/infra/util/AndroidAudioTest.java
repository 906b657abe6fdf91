package br.com.dormelor.board.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Checks that AndroidAudio's music creates one looping MediaPlayer that plays only after sound is
 * enabled. The create listener collects every player Robolectric builds, and the info provider
 * gives any data source a 1000 ms duration with no preparation delay, so the shadow player can
 * prepare and start.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAudioTest {

	@Test
	public void musicLoopsFromItsAssetAndPlaysOnlyWhileSoundIsEnabled() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Must be set before newMusic, because the player is created inside that call.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		AndroidAudio audio = new AndroidAudio(Robolectric.buildActivity(Activity.class).setup().get());
		AndroidAudio.AndroidSound music = audio.newMusic("audio/success.wav");
		MediaPlayer player = players.get(0);
		assertTrue(player.isLooping());

		music.play();
		// Sound starts disabled here, so this first play leaves the player stopped.
		assertFalse(player.isPlaying());
		audio.setSoundEnabled(true);
		music.play();
		assertTrue(player.isPlaying());
		music.stop();
		assertFalse(player.isPlaying());
		// Playing, stopping and playing again all use the same player; no second one is created.
		assertEquals(1, players.size());
	}
}
