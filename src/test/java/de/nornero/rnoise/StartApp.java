package de.nornero.rnoise;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/* Start der App in ihrem Host hier, Robolectric (kein Test): startet rnoise wie der Launcher,
 * laesst den Looper laufen und druckt, was der Bildschirm zeigt. Aufruf: mvn -B -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		App.reset();
		Activity activity = App.launch().get();
		App.idle(5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean onDialog = dialog != null && dialog.isShowing();
		System.out.println("== " + activity.getLocalClassName() + (onDialog ? " (dialog)" : "") + " ==");
		print(onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println((v instanceof android.widget.Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
