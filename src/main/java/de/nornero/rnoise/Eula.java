/*
 * Shows a licence dialog until the user has accepted it once. show reads a flag from the default
 * shared preferences and, while it is unset, opens a dialog whose text readEula loads from the
 * EULA asset. Accept stores the flag and calls the activity back; refuse or cancel finishes the
 * activity. A false return only means the dialog is showing, so the caller goes on in the
 * callback.
 */
package de.nornero.rnoise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class Eula {
	private static final String ASSET_EULA = "EULA";
	private static final String PREF_EULA_ACCEPTED = "eula.accepted";

	/**
	 * The activity passed to show must implement this, because the accept button casts the
	 * activity to it.
	 */
	interface OnEulaAgreedTo {
		void onEulaAgreedTo();
	}

	// true, wenn die EULA schon angenommen wurde; sonst Dialog zeigen
	static boolean show(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(PREF_EULA_ACCEPTED, false)) return true;

		new AlertDialog.Builder(activity)
			.setTitle("EULA")
			.setMessage(readEula(activity))
			.setCancelable(true)
			.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// commit writes at once, so a later show in the same process already finds the
					// flag and returns true.
					prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true).commit();
					((OnEulaAgreedTo) activity).onEulaAgreedTo();
				}
			})
			.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// With the dialog cancelable, Back counts as a refusal.
					activity.finish();
				}
			})
			.show();
		return false;
	}

	static CharSequence readEula(Context ctx) {
		BufferedReader in = null;
		final StringBuilder text = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(ASSET_EULA)));
			// readLine drops line endings, so each line gets '\n' back. The result then ends with
			// one even if the asset does not.
			for (String line; (line = in.readLine()) != null;) {
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			// On a read error the text read so far, possibly empty, is still returned and shown.
			xipa.loges(300, e);
		} finally {
			if (in != null) try {in.close();} catch (IOException e) {}
		}
		return text;
	}
}
