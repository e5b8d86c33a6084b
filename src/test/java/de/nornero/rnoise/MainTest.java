/*
 * Robolectric tests for the main screen, each starting from App.openMain. A colour button or the
 * start button makes Main request AudioSrv. App.startService then builds the service by hand,
 * since Robolectric does not start services itself. After that the tests check the players through
 * AudioSrv.getMP, and the button texts, preferences, stream volume, notification and alarms.
 * App.idle moves the main looper's clock forward, which drives fades and the countdown.
 */
package de.nornero.rnoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Shared application context, used for preferences and system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void colourButtonPlaysAndStartButtonStopsWithFade() throws Exception {
		Main main = App.openMain().get();
		// App.tap waits 500 ms of real time first, because Main ignores clicks that follow one
		// another too quickly.
		App.tap(main, R.id.button_white);
		Button white = (Button) main.findViewById(R.id.button_white);
		assertTrue(white.isSelected());
		assertEquals(Typeface.BOLD, white.getTypeface().getStyle());
		// The chosen colour is stored as a number in rni_noise; white is stored as 3.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("rni_noise", 0));

		// The players exist only once the requested service has been built.
		App.startService();
		assertEquals(R.raw.white, shadowOf(AudioSrv.getMP(1)).getSourceResId());
		assertTrue(shadowOf(AudioSrv.getMP(1)).isReallyPlaying());
		// While playing, the start button reads "×"; while fading it reads "~"; when stopped it
		// reads ">".
		assertEquals("\u00d7", App.text(main, R.id.button_start));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 101 opens rnoise, not Main, so returning from it goes through the launch
		// path again.
		Intent open = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
		assertEquals(rnoise.class.getName(), open.getComponent().getClassName());

		App.tap(main, R.id.button_pink); // Farbe wechseln, waehrend es spielt
		// Changing the colour while playing changes the source of the running first player.
		assertEquals(R.raw.pink, shadowOf(AudioSrv.getMP(1)).getSourceResId());

		App.tap(main, R.id.button_start);
		assertEquals("~", App.text(main, R.id.button_start));
		// Three seconds let the fade finish: the player is released, the service stopped, and the
		// button is back to ">".
		App.idle(3000);
		assertNull(AudioSrv.getMP(1));
		assertEquals(AudioSrv.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(">", App.text(main, R.id.button_start));
	}

	@Test
	public void volumeBarSetsStreamAndOldVolumeComesBack() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Set before Main opens, so 3 is the volume Main records as the one to restore.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Main main = App.openMain().get();
		App.tap(main, R.id.button_brown);
		App.startService();
		assertEquals(R.raw.brown, shadowOf(AudioSrv.getMP(1)).getSourceResId());

		SeekBar bar = (SeekBar) main.findViewById(R.id.button_volume);
		// A bar value of 100 maps to the stream's maximum volume.
		bar.setProgress(100);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// setProgress does not call onStopTrackingTouch, so the test calls it; only then is
		// rni_volume saved.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(app).getInt("rni_volume", 0));

		am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0); // Lautstaerketaste
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// The bar follows a change made by the volume keys: progress = volume * 100 / max. For
		// example, with a maximum of 15, 6 * 100 / 15 = 40.
		assertEquals(6 * 100 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getProgress());

		App.tap(main, R.id.button_start);
		App.idle(3000);
		// After the fade ends, the stream volume is back to the 3 recorded before Main opened.
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void stopTimerTitleSetsDurationAndEndsPlayback() throws Exception {
		ActivityController<Main> ctl = App.openMain();
		Main main = ctl.get();
		App.tap(main, R.id.button_time);
		DurationPickerDialog picker = (DurationPickerDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stop timer: disabled", shadowOf(picker).getTitle().toString());
		// An hour or more is shown as hours and two-digit minutes; less than an hour is shown in
		// minutes only.
		picker.updateTime(1, 5);
		assertEquals("Stop timer: 1h 05m", shadowOf(picker).getTitle().toString());
		picker.updateTime(0, 5);
		assertEquals("Stop timer: 5 min", shadowOf(picker).getTitle().toString());
		App.click(picker, AlertDialog.BUTTON_POSITIVE);
		// rni_duration is stored in minutes.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("rni_duration", 0));
		assertEquals(" 00:05:00 ", App.text(main, R.id.button_time));

		App.tap(main, R.id.button_start);
		App.startService();
		// Taken right after the service starts, so it is close to the end Main computes.
		long end = System.currentTimeMillis() + 5 * 60000;
		App.idle(1100);
		// After 1.1 s the countdown has gone below 5:00, to 4:5x.
		assertTrue(App.text(main, R.id.button_time).startsWith(" 00:04:5")); // Restzeit

		// Pausing Main hands the end of playback to the alarm manager.
		ctl.pause(); // Main verlassen: Wecker fuer das Ende
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm is set about one second after the end; the test allows up to 1000 ms either
		// way.
		assertTrue(Math.abs(end + 1000 - alarm.getTriggerAtMs()) < 1000);
		assertEquals("de.nornero.rnoise.CHECK_AUDIO", shadowOf(alarm.operation).getSavedIntent().getAction());

		// The extra 3000 ms cover the fade after the timer expires.
		App.idle(5 * 60000 + 3000);
		assertNull(AudioSrv.getMP(1));
		assertEquals(AudioSrv.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Pausing again once playback has ended leaves no alarm scheduled.
		ctl.resume().pause(); // nach dem Ende verlassen: Wecker aufgehoben
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void recreatedMainLeavesNoTimerOfTheOldOne() throws Exception {
		ActivityController<Main> ctl = App.openMain();
		Button oldTime = (Button) ctl.get().findViewById(R.id.button_time);
		ctl.recreate(); // Drehung: Main wird neu gebaut
		// The old Button keeps the "x" for 3 s, so the old Main's countdown no longer writes to
		// it. The new Main shows a zero time.
		oldTime.setText("x");
		App.idle(3000);
		assertEquals("x", oldTime.getText().toString());
		assertEquals(" 00:00:00 ", App.text(ctl.get(), R.id.button_time));
	}

	@Test
	public void moreAppsFallsBackToWebPageAndExitFinishes() throws Exception {
		Main main = App.openMain().get();
		// With checkActivities on, only intents that resolve can start. The store intent fails,
		// and Main falls back to the web page.
		shadowOf(app).checkActivities(true); // kein Market da, nur ein Browser
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/android/"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

		shadowOf(main).clickMenuItem(R.id.more_apps);
		assertEquals(web.getData(), App.nextStarted().getData());

		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}
}
