package de.nornero.rnoise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/* Test-Hilfe: startet die App wie der Launcher, der Weg zu Main fuehrt durch die EULA */
final class App {

	// Statische Felder zuruecksetzen: Robolectric behaelt die Klassen zwischen Tests
	static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] {xipa.class, AudioSrv.class, Main.class}) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				Class<?> t = f.getType();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || t == Runnable.class || t == Handler.class || t == String.class) continue;
				f.setAccessible(true);
				f.set(null, t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : null);
			}
		}
		xipa.Flags = -1;
		// Teil des Hosts: Robolectrics MediaPlayer braucht die Laenge der Medien
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static ActivityController<rnoise> launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName(RuntimeEnvironment.getApplication(), rnoise.class.getName());
		return Robolectric.buildActivity(rnoise.class, i).setup();
	}

	static AlertDialog eula() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tap(Main main, int id) throws InterruptedException {
		Thread.sleep(500); // Main nimmt Klicks erst nach 500 ms (Uhrzeit) wieder an
		main.findViewById(id).performClick();
		idle(100);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Der Host startet den Dienst, den Main angefordert hat
	static void startService() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AudioSrv.class, i).create();
		idle(100);
	}

	// Das Optionsmenue, wie Android es fuer Main baut und vor dem Zeigen vorbereitet
	static Menu menu(Main main) {
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	// Menuepunkt waehlen und die Activity bauen, die Main daraufhin startet
	static <T extends Activity> ActivityController<T> open(Main main, int item, Class<T> cls) {
		main.onOptionsItemSelected(menu(main).findItem(item));
		return Robolectric.buildActivity(cls, nextStarted()).setup();
	}

	// Erster Start, EULA annehmen, Main so bauen, wie rnoise es startet
	static ActivityController<Main> openMain() throws Exception {
		reset();
		launch();
		click(eula(), AlertDialog.BUTTON_POSITIVE);
		return Robolectric.buildActivity(Main.class, nextStarted()).setup();
	}
}
