/*
 * Robolectric tests for the settings screens reached from Main's options menu: fade-out list,
 * dimming and preference boxes. Each test opens a screen with App.open, changes it, and then
 * checks three things: the value in the default shared preferences, the menu title built by
 * App.menu, and how Main and AudioSrv react. The last test calls the audio focus listener that was
 * last requested from the AudioManager shadow directly, and checks the player volumes it leaves.
 */
package de.nornero.rnoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same default preferences that Main and the settings screens write to.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Fails with ClassCastException if the view's background is not a plain ColorDrawable.
	 */
	private static int background(int id, android.app.Activity a) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void fadeOutChoiceIsSavedAndFollowed() throws Exception {
		Main main = App.openMain().get();
		setList list = App.open(main, R.id.fade_out, setList.class).get();
		RadioButton first = (RadioButton) list.findViewById(R.id.button_setlist0);
		RadioButton ten = (RadioButton) list.findViewById(R.id.button_setlist4);
		// With nothing stored, the first fade choice is checked.
		assertTrue(first.isChecked());
		assertEquals("  10 sec", ten.getText().toString());
		ten.performClick();
		// The list position is stored, not the seconds: the fifth button saves 4.
		assertEquals(4, prefs.getInt("rni_fade", 0));
		// The list does not finish on the click itself but less than 100 ms later, on the looper.
		assertFalse(list.isFinishing());
		App.idle(100);
		assertTrue(list.isFinishing());
		assertEquals("Fade out: 10sec", App.menu(main).findItem(R.id.fade_out).getTitle().toString());

		App.tap(main, R.id.button_start);
		App.startService();
		// Two seconds let the fade-in finish before stopping.
		App.idle(2000);
		App.tap(main, R.id.button_start);
		// The toast names the chosen fade time.
		assertEquals("Fade out (10sec)", ShadowToast.getTextOfLatestToast());
		App.idle(5000); // nach 5 s noch leiser werdend
		// Part way through, the player volume is strictly between 0 and 1. That shows a gradual
		// fade rather than a cut.
		float vol = shadowOf(AudioSrv.getMP(1)).getLeftVolume();
		assertTrue(vol > 0f && vol < 1f);
		// Twenty more seconds end the 10 s fade and release the player.
		App.idle(20000);
		assertNull(AudioSrv.getMP(1));
	}

	@Test
	public void dimmingBarShowsPercentSavesAndMainFollows() throws Exception {
		ActivityController<Main> ctl = App.openMain();
		Main main = ctl.get();
		setBg bg = App.open(main, R.id.setbg, setBg.class).get();
		SeekBar bar = (SeekBar) bg.findViewById(R.id.button_dim);
		// The dimming bar starts at 50 when nothing is stored.
		assertEquals(50, bar.getProgress());
		bar.setProgress(80);
		// The background follows the bar at once. 80% of 255 is 204, so the colour is black with
		// alpha 204.
		assertEquals("80%", App.text(bg, R.id.button_value));
		assertEquals(204 << 24, background(R.id.setbg_layout, bg));
		// The value is saved only when tracking stops, which setProgress does not trigger by
		// itself.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(80, prefs.getInt("rni_background_dim", 0));
		bg.findViewById(R.id.button_ok).performClick();
		assertTrue(bg.isFinishing());

		// Main reads the dimming value again when it resumes.
		ctl.pause().resume();
		assertEquals(204 << 24, background(R.id.sviewmain, main));
		assertEquals("Dimming: 80%", App.menu(main).findItem(R.id.setbg).getTitle().toString());
	}

	@Test
	public void preferenceBoxesSaveOnPauseAndActAtOnce() throws Exception {
		Main main = App.openMain().get();
		App.tap(main, R.id.button_start);
		App.startService();
		assertNotNull(AudioSrv.getMP(2)); // zwei Generatoren per Vorgabe

		ActivityController<setPrefs> ctl = App.open(main, R.id.preferences, setPrefs.class);
		CheckBox two = (CheckBox) ctl.get().findViewById(R.id.button_two_generators);
		CheckBox splash = (CheckBox) ctl.get().findViewById(R.id.button_splash_screen);
		assertTrue(two.isChecked() && splash.isChecked());
		// Unchecking removes the second player at once and greys the label. Checking again creates
		// a new second player that plays right away and turns the label black.
		two.performClick();
		assertNull(AudioSrv.getMP(2));
		assertEquals(Color.GRAY, two.getCurrentTextColor());
		two.performClick();
		assertTrue(shadowOf(AudioSrv.getMP(2)).isReallyPlaying());
		assertEquals(Color.BLACK, two.getCurrentTextColor());
		splash.performClick();
		ctl.get().findViewById(R.id.button_disable_audio).performClick();
		// The clicks change rni_flags at once, and pausing the screen writes a different value
		// over them.
		assertEquals(0x701, prefs.getInt("rni_flags", 0));
		ctl.pause();
		assertEquals(0x201, prefs.getInt("rni_flags", 0));

		// Splash nicht mehr abgeschaltet: der Launcher zeigt ihn
		rnoise start = App.launch().get();
		// The launch after the change shows the splash, as the stored flags now allow.
		assertNotNull(start.findViewById(R.id.version));
	}

	@Test
	public void audioFocusActsOnPlayersThroughWrapAndroid22() throws Exception {
		Main main = App.openMain().get();
		App.tap(main, R.id.button_start);
		App.startService();
		App.idle(2000); // Einblenden fertig
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The test calls the registered focus listener directly, as the system would.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		MediaPlayer mp = AudioSrv.getMP(1), mp2 = AudioSrv.getMP(2);

		// Ducking lowers both players to 0.2; a transient loss mutes them; a gain restores full
		// volume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.2f, shadowOf(mp).getLeftVolume(), 0.001f);
		assertEquals(0.2f, shadowOf(mp2).getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0.001f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1f, shadowOf(mp2).getLeftVolume(), 0.001f);

		CheckBox calls = (CheckBox) App.open(main, R.id.preferences, setPrefs.class).get().findViewById(R.id.button_disable_audio);
		// While this box is unchecked, a focus loss leaves the first player running. Once it is
		// checked again, the same loss releases the player.
		calls.performClick(); // abgewaehlt: Fokus wird nicht beachtet
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertNotNull(AudioSrv.getMP(1));
		calls.performClick();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertNull(AudioSrv.getMP(1));
	}
}
