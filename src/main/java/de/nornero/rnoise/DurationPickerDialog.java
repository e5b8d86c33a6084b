/*
 * A TimePickerDialog reused to pick a stop-timer duration: it is always in 24-hour view whatever
 * is24HourView says, and the title is rewritten on each change. When xipa.isIw() holds, Res stays
 * null and English literals replace the string resources.
 */
package de.nornero.rnoise;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TimePicker;

public class DurationPickerDialog extends TimePickerDialog {

private Resources Res = null;

public DurationPickerDialog(Context context, int theme, OnTimeSetListener callBack,
		int hourOfDay, int minute, boolean is24HourView) {
	super(context, theme, callBack, hourOfDay, minute, true);
	if (!xipa.isIw()) Res = context.getApplicationContext().getResources();
	updateTitle(hourOfDay, minute);
	}

public DurationPickerDialog(Context context, OnTimeSetListener callBack, 
		int hourOfDay, int minute, boolean is24HourView) {
	super(context, callBack, hourOfDay, minute, true);
	if (!xipa.isIw()) Res = context.getApplicationContext().getResources();
	updateTitle(hourOfDay, minute);
	}

@Override
public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	super.onTimeChanged(view, hourOfDay, minute);
	updateTitle(hourOfDay, minute);
}

public void updateTitle(int hh, int mm) {
	// For example, 1:05 shows "1h 05m", 0:20 shows "20 min", and 0:00 shows disabled.
	String T = (Res == null) ? "Stop timer: " : Res.getString(R.string.stop_timer) + ": ";
	if (hh + mm == 0) {
		T += (Res == null ? "disabled" : Res.getString(R.string.disabled));
		setTitle(T);
	} else {
		if (hh > 0) T += String.valueOf(hh) + "h " + fmtDD(mm) + "m";
		else T += String.valueOf(mm > 0 ? mm : 1) + " min";
		setTitle(T);
	}
}

/**
 * 7 gives "07" and -3 gives "-03"; 12 and -12 are unchanged.
 */
private String fmtDD(int x) {
	return (x > 9) ? String.valueOf(x) : (x >= 0) ? "0" + x : 
		(x > -10) ? "-0" + Math.abs(x) : String.valueOf(x);
}

}
