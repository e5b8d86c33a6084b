/*
 * Robolectric tests for the Info screen, opened from Main's options menu after App.openMain has
 * accepted the EULA. Each test sets the default locale before opening Info, so the locale decides
 * which licence texts and links appear. tearDown puts back the locale saved when the test instance
 * was built. The private tap helper clicks a view and returns the intent that the click started,
 * which the tests compare by its data URI.
 */
package de.nornero.rnoise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/**
	 * Captured at construction, before any test changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	/**
	 * App.nextStarted consumes the intent, so each tap sees only the one its own click started.
	 */
	private static Intent tap(Info info, int id) {
		info.findViewById(id).performClick();
		return App.nextStarted();
	}

	@Test
	public void infoShowsVersionLicencesEulaAndLinks() throws Exception {
		Locale.setDefault(Locale.US);
		// The locale must be set before Info is built, since the texts are read while the screen
		// is created.
		Info info = App.open(App.openMain().get(), R.id.info, Info.class).get();
		assertEquals("1.9", App.text(info, R.id.version));
		assertEquals("2015/03/12", App.text(info, R.id.date));
		// Main hat 119 gemeldet: die Action Bar hat (wie ab Android 5) keine Titel-View mit dieser Id
		assertEquals("15031201 (119)", App.text(info, R.id.build));
		assertEquals("Third Party Software", App.text(info, R.id.third_party_title));
		assertTrue(App.text(info, R.id.third_party_txt).startsWith("Parts of this app are based on the Android Open Source Project,\nCopyright"));
		assertEquals("\u2605 Brown, pink and white noise", App.text(info, R.id.bullet_point_1));
		// No store app is registered in Robolectric, so the store button and the rating notice
		// stay hidden.
		assertEquals(View.GONE, info.findViewById(R.id.button_market).getVisibility()); // kein Market
		assertEquals(View.GONE, info.findViewById(R.id.notice_rate).getVisibility());

		// The EULA text starts hidden. Pressing its button shows the text and hides the button
		// itself, so it works only once.
		assertEquals(View.GONE, info.findViewById(R.id.eula).getVisibility());
		info.findViewById(R.id.button_eula).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.button_eula).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.eula).getVisibility());
		assertTrue(App.text(info, R.id.eula).startsWith("End User License Agreement for Relax Noise"));

		assertEquals("http://vendor.example", tap(info, R.id.table).getDataString());
		assertEquals("http://vendor.example/relax-noise/", tap(info, R.id.button_more_info).getDataString());
		assertEquals("http://www.apache.org/licenses/LICENSE-2.0", tap(info, R.id.button_apache).getDataString());
		assertEquals("mailto:support@vendor.example", tap(info, R.id.support).getDataString());
		// OK only finishes Info; no intent is checked here.
		info.findViewById(R.id.button_ok).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void germanLocaleReadsGermanLicencesAndPages() throws Exception {
		// With the German locale, the same views hold German texts and links to German pages.
		Locale.setDefault(Locale.GERMANY);
		Info info = App.open(App.openMain().get(), R.id.info, Info.class).get();
		assertEquals("Drittanbieter-Software (Third Party)", App.text(info, R.id.third_party_title));
		assertTrue(App.text(info, R.id.third_party_txt).startsWith("Teile dieser App"));
		assertEquals("http://vendor.example/de", tap(info, R.id.table).getDataString());
		assertEquals("http://vendor.example/relax-noise/rauschgenerator", tap(info, R.id.button_more_info).getDataString());
	}
}
