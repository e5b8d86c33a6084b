/*
 * Robolectric tests of the launch path through rnoise: the EULA dialog on first start, what
 * accepting or refusing leaves behind, and the splash screen. setUp clears static state with
 * App.reset and keeps the default shared preferences. Tests write to those preferences before
 * launching, to turn the splash on or to reset its last-shown time. assertMainStarted takes the
 * next started activity intent and checks that it targets Main.
 */
package de.nornero.rnoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Without this, static fields set by an earlier test would carry into this one.
		App.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void assertMainStarted() {
		Intent next = App.nextStarted();
		// A null intent means nothing was started, and the test then fails here with an exception.
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void acceptOpensMainAndIsRemembered() {
		App.launch();
		AlertDialog d = App.eula();
		assertTrue(d.isShowing());
		assertEquals("EULA", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().startsWith("End User License Agreement"));
		assertEquals("Accept", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Refuse", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		App.click(d, AlertDialog.BUTTON_POSITIVE);
		assertMainStarted(); // Splash ist per Vorgabe aus

		// The second launch must not open a new dialog, so the shown count stays at 1. rnoise
		// passes straight on to Main and finishes itself.
		rnoise again = App.launch().get();
		App.idle(100);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertMainStarted();
		assertTrue(again.isFinishing());
	}

	@Test
	public void refuseClosesAndStaysUnaccepted() {
		rnoise first = App.launch().get();
		App.click(App.eula(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());
		// Refusing starts no activity.
		assertNull(App.nextStarted());

		App.launch();
		// Refusal stored nothing, so the next launch shows the dialog again, which makes two in
		// total.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(App.eula().isShowing());
	}

	@Test
	public void splashShowsVersionThenMainAfterFourSeconds() {
		// Setting the flags to 0 switches the splash on; by default it is off.
		prefs.edit().putInt("rni_flags", 0).commit();
		rnoise splash = App.launch().get();
		App.click(App.eula(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("1.9", App.text(splash, R.id.version));
		assertEquals("2015/03/12", App.text(splash, R.id.date));
		// No Main after 3800 ms, but one after 4100 ms: the splash timer fires between the two.
		App.idle(3800);
		assertNull(App.nextStarted());
		App.idle(300);
		assertMainStarted();

		// innerhalb von 96 Stunden kein Splash
		rnoise again = App.launch().get();
		App.idle(100);
		assertMainStarted();
		assertNull(again.findViewById(R.id.version));
	}

	@Test
	public void splashTapsOpenMainOrVendorPage() {
		prefs.edit().putInt("rni_flags", 0).commit();
		rnoise splash = App.launch().get();
		App.click(App.eula(), AlertDialog.BUTTON_POSITIVE);
		splash.findViewById(R.id.icon).performClick();
		assertMainStarted();
		assertTrue(splash.isFinishing());

		// A splash time of 0 makes the last splash look old, so the splash shows again despite the
		// 96-hour rule. No EULA dialog appears, because it was accepted above.
		prefs.edit().putInt("rni_splashtime", 0).commit();
		splash = App.launch().get();
		splash.findViewById(R.id.table).performClick();
		Intent web = App.nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://vendor.example", web.getDataString());
		// The first tap opened the vendor page. Five more seconds then start no Main, so that tap
		// also stops the splash timer.
		App.idle(5000);
		assertNull(App.nextStarted());
	}
}
