/*
 * Keeps the app's settings and runtime state in static fields shared by every instance: a
 * persisted bitmask of flags, noise, duration, fade, volume and dim preferences, and the start and
 * alarm times, each cached in memory and loaded lazily from the default SharedPreferences. It also
 * converts between a 0..100 volume and the music stream's steps, saves and restores the stream
 * volume, counts errors and logs them, detects the UI language and reads the screen size class.
 * The constructor must run first with a non-null Context, because it sets the shared Context and
 * preferences and loads the flags that the static checks read.
 */
package de.nornero.rnoise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Locale;

final class xipa {
    protected final static boolean AMAZON = false;

    protected final static String PI_FLAGS = "rni_flags";
    /**
     * Bit values combined into Flags; together they form the default written on first run.
     */
    protected final static int DISABLE_AUDIO = 0x100;
    protected final static int DISABLE_SPLASH = 0x400;
    protected final static int INITIALIZED = 0x1;
    protected final static int TWO_GENERATORS = 0x200;

    protected final static String PI_SPLASHTIME = "rni_splashtime";
    private final static String PI_DURATION = "rni_duration";
    private final static String PI_NOISE = "rni_noise";
    private final static String PI_VOLUME = "rni_volume";
    private final static String PI_FADE = "rni_fade";
    private final static String PI_BACKGROUND_DIM = "rni_background_dim";

    private final static String PL_START = "rnl_start";
    private final static String PL_RTC = "rnl_rtc";

    protected final static long L1min = 60 * 1000;
    protected final static String START_AUDIO = "de.nornero.rnoise.START_AUDIO";
    protected final static String STOP_AUDIO = "de.nornero.rnoise.STOP_AUDIO";
    protected final static String CHECK_AUDIO = "de.nornero.rnoise.CHECK_AUDIO";
    protected final static String UPDATE_BUTTONS = "de.nornero.rnoise.UPDATE_BUTTONS";

    /**
     * -1 means not yet loaded; the constructor reloads it whenever it is zero or negative.
     */
    protected static int Flags = -1;
    private static SharedPreferences Prefs; // default shared preferences
    private static Context Ctx = null;
    private static SharedPreferences.Editor Prefsedit;
    /**
     * For StartMillis and RtcAlarmMillis, 0 means not yet loaded from preferences, and -1 means
     * nothing is stored.
     */
    private static long StartMillis; // time start in millis

    private static long RtcAlarmMillis; // alarm time in millis
    private static int Duration;
    private static int CurrentVolume; // 0..100
    private static int RestoreVolume; // raw stream volume to restore
    protected final static String ID = "alarm_id";

    /**
     * Codes are distinct bits, though only one is ever held at a time.
     */
    private static int Language = 0; // 1: en, 2: de, 4: iw, 0: unknown
    protected static String Mins = "min"; // no plural for mins

    protected static int ErrorFirst, ErrInfo;

    protected final static String TAG = "rnoise";
    protected final static boolean DEB = false;

    xipa(Context ctxx) {
        // A null argument keeps the Context set by an earlier construction; the preferences are
        // obtained only once.
        if (ctxx != null) Ctx = ctxx;
        if (Prefs == null)
            Prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);

        String lang = Locale.getDefault().getLanguage();
        // Language is set again on each construction and keeps its previous value when no listed
        // prefix matches.
        if (lang.startsWith("en")) Language = 1;
        else if (lang.startsWith("de")) Language = 2;
        else if (lang.startsWith("iw")) Language = 4;  // iw: Hebrew
        if (Flags <= 0) {
            Flags = prefsGetInt(PI_FLAGS, -1);
            // A missing entry gets the default 0x100|0x400|0x200|0x1 = 0x701, which is saved at
            // once; a stored 0 makes this branch rerun on every construction.
            if (Flags == -1) {
                Flags = DISABLE_AUDIO | DISABLE_SPLASH | TWO_GENERATORS | INITIALIZED;
                prefsPutInt(PI_FLAGS, Flags);
            }
        }
    }

    protected boolean isEn() {
        return Language == 1;
    }

    protected boolean isDe() {
        return Language == 2;
    }

    protected static boolean isIw() {
        return Language == 4;
    }

    private void prefsPutInt(String pref, int value) {
        // One editor is shared by all writes, and each write is committed synchronously before
        // returning.
        if (Prefsedit == null) Prefsedit = Prefs.edit();
        Prefsedit.putInt(pref, value);
        Prefsedit.commit();
    }

    private static void prefsPutLong(String pref, long value) {
        if (Prefsedit == null) Prefsedit = Prefs.edit();
        Prefsedit.putLong(pref, value);
        Prefsedit.commit();
    }

    private int prefsGetInt(String pref, int defval) {
        if (Prefs == null)
            Prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
        // Any exception, such as a value stored under another type, yields the default and records
        // error 501.
        try {
            defval = Prefs.getInt(pref, defval);
        } catch (Exception e) {
            loge(501, e);
        }
        return defval;
    }

    /**
     * Same as prefsGetInt for longs, but failures are neither counted nor logged.
     */
    private static long prefsGetLong(String pref, long defval) {
        if (Prefs == null)
            Prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
        try {
            defval = Prefs.getLong(pref, defval);
        } catch (Exception ignore) {
        }
        return defval;
    }

    /**
     * True if any bit of the given mask is set; ist is the static twin for callers without an
     * instance.
     */
    protected boolean is(int flag) {
        return 0 != (Flags & flag);
    }

    protected static boolean ist(int flag) {
        return 0 != (Flags & flag);
    }

    /**
     * Changes only the in-memory flags; setFlagsPref must be called to persist them.
     */
    protected boolean set(int flag, boolean stat) {
        if (stat) Flags |= flag;
        else Flags &= (~flag);
        return stat;
    }

    protected void setFlagsPref() {
        prefsPutInt(PI_FLAGS, Flags);
    }

    protected void setNoisePref(int noise) {
        prefsPutInt(PI_NOISE, noise);
    }

    protected int getNoise() {
        return prefsGetInt(PI_NOISE, 2);
    }

    /**
     * Static counterpart of getNoise, with the same default of 2 but without error counting.
     */
    protected static int getNoiseStat() {
        int noise = 2;
        if (Prefs == null)
            Prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);
        try {
            noise = Prefs.getInt(PI_NOISE, 2);
        } catch (Exception ignore) {
        }
        return noise;
    }

    protected void setDurationPref(int duration) {
        prefsPutInt(PI_DURATION, duration);
        Duration = duration;
    }

    protected int getDuration() {
        // A stored or default 0 is never cached, so it is reread on every call.
        if (Duration <= 0) Duration = prefsGetInt(PI_DURATION, 0);
        return Duration;
    }

    protected long getDurationMillis() {
        // Minutes to milliseconds as a long, e.g. 30 becomes 1,800,000.
        return getDuration() * L1min;
    }

    protected void setFadeOutIdxPref(int idx) {
        prefsPutInt(PI_FADE, idx);
    } // values 1,2,3,5,10,15,20,30 sec

    protected int getFadeOutIdxPref() {
        return prefsGetInt(PI_FADE, 0);
    } // values 1,2,3,5,10,15,20,30 sec

    protected int getFadeOutSeconds() { // seconds fade out
        // Maps the stored index to seconds; index 0 or any unknown index gives 1, e.g. index 4
        // gives 10.
        int x = 1;
        switch (getFadeOutIdxPref()) {
            case 1:
                x = 2;
                break;
            case 2:
                x = 3;
                break;
            case 3:
                x = 5;
                break;
            case 4:
                x = 10;
                break;
            case 5:
                x = 15;
                break;
            case 6:
                x = 20;
                break;
            case 7:
                x = 30;
                break;
        }
        return x;
    }

    protected int getCurrentVolume() { // 0..100
        // A volume of 0 counts as unset and is reread with default 50; values above 100 fall back
        // to 50 in memory only.
        if (CurrentVolume <= 0) CurrentVolume = prefsGetInt(PI_VOLUME, 50);
        if (CurrentVolume > 100) CurrentVolume = 50;
        return CurrentVolume;
    }

    AudioManager AM;

    protected AudioManager getAM() {
        if (AM == null) iniAM();
        return AM;
    }

    /**
     * Returns false only when no AudioManager is available; if the stream reports no maximum after
     * one retry, 15 steps are assumed.
     */
    private boolean iniAM() {
        if (AM == null) AM = (AudioManager) Ctx.getSystemService(Context.AUDIO_SERVICE);
        if (AM == null) return false;
        if (StreamMaxVolume <= 0) StreamMaxVolume = AM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (StreamMaxVolume <= 0) {
            // retry with a fresh AudioManager
            AM = (AudioManager) Ctx.getSystemService(Context.AUDIO_SERVICE);
            StreamMaxVolume = AM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        if (StreamMaxVolume <= 0) StreamMaxVolume = 15;
        return true;
    }

    private int StreamMaxVolume;

    private int getStreamVolume() { // only used: checkVolumePref
        int vol = 50;
        if ((iniAM()) && (StreamMaxVolume > 0)) {
            // 1000*steps/max gives tenths of a percent, and a last digit above 5 rounds up, e.g. 7
            // of 15 gives 466, then 471, then 47.
            vol = 1000 * AM.getStreamVolume(AudioManager.STREAM_MUSIC) / StreamMaxVolume;
            if (vol % 10 > 5) vol += 5;
            vol /= 10;
        }
        return vol;
    }

    protected void setStreamVolume() { // 0..100
        setStreamVolume(getCurrentVolume());
    }

    protected void setStreamVolume(int vol) { // 0..100
        if ((iniAM()) && (StreamMaxVolume > 0)) {
            // Percent times max over 10 gives tenths of a step, rounded the same way, e.g. 50% of
            // 15 gives 75, which stays 7 steps because 5 is not above 5.
            vol = vol * StreamMaxVolume / 10;
            if (vol % 10 > 5) vol += 5;
            vol /= 10;
            AM.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            // The cache is recomputed from the step actually set, so 7 of 15 gives 47 rather than
            // 50; it is not persisted here.
            CurrentVolume = 1000 * vol / StreamMaxVolume;
            if (CurrentVolume % 10 > 5) CurrentVolume += 5;
            CurrentVolume /= 10;
        }
        return;
    }

    protected int checkVolumePref() { // 0..100
        int vol = getStreamVolume();
        // Preferences are written only when the stream's volume differs from the cache or from the
        // stored value.
        if (CurrentVolume != vol || prefsGetInt(PI_VOLUME, -1) != vol) {
            CurrentVolume = vol;
            prefsPutInt(PI_VOLUME, vol);
        }
        return CurrentVolume;
    }

    protected void saveVolume() {
        // Saves only when nothing is held yet, so repeated calls keep the first volume; a saved 0
        // is never restored.
        if ((RestoreVolume <= 0) && (iniAM()))
            RestoreVolume = AM.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    protected void restoreVolume() {
        if ((RestoreVolume > 0) && (iniAM())) {
            AM.setStreamVolume(AudioManager.STREAM_MUSIC, RestoreVolume, 0);
            // Marking -1 lets the next saveVolume capture a fresh value.
            RestoreVolume = -1;
        }
    }

    protected void setRtcAlarmMillisPref(long millis) {
        RtcAlarmMillis = millis;
        prefsPutLong(PL_RTC, millis);
    }

    protected long getRtcAlarmMillis() { // up to millisecond accuracy
        // When nothing is stored, -1 is cached and returned, and it is not reloaded.
        if (RtcAlarmMillis == 0) RtcAlarmMillis = prefsGetLong(PL_RTC, -1);
        return RtcAlarmMillis;
    }

    private int getSysMinutes() {
        // Minutes since the epoch, truncated to int.
        return (int) (System.currentTimeMillis() / L1min);
    }

    protected void setStartMillisPref(long millis) {
        StartMillis = millis;
        prefsPutLong(PL_START, millis);
    }

    protected long getStartMillis() {
        if (StartMillis == 0) StartMillis = prefsGetLong(PL_START, -1);
        return StartMillis;
    }

    protected int getStartMinutes() {
        return (int) (getStartMillis() / L1min);
    }

    /**
     * -1 is both cached and stored, so getStartMillis will not reload the old value.
     */
    protected static void resetStartMillis() {
        StartMillis = -1;
        prefsPutLong(PL_START, StartMillis);
    }

    protected String fmtDD(int x) {
        return (x > 9) ? "" + x : "0" + x;
    }

    protected String fmtRemainingMinutes() {
        int min = getDuration();
        // A start of one minute or less counts as unset; otherwise the signed minutes from now are
        // added, e.g. 90 minutes begun 10 minutes ago gives 80, shown as "1h 20min".
        if (getStartMillis() > L1min)
            min += (int) ((getStartMillis() - System.currentTimeMillis()) / L1min);
        if (min < 60) return min + "min";
        else return min / 60 + "h " + fmtDD(min % 60) + "min";
    }

    private String fmtTime(long mm) {
        // A non-positive time prints as "00:00" instead of being formatted.
        return (mm <= 0) ? "00:00" : DateUtils.formatDateTime(Ctx, mm, DateUtils.FORMAT_SHOW_TIME);
    }

    protected void loge(Exception e) {
        // Passing 0 counts the error without taking the first-error slot.
        loge(0);
        if (e != null) try {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception ignore) {
        }
    }

    protected static void loge(int exid) {
        // Only the first non-zero id is kept, while every call raises the count.
        if (ErrorFirst == 0) ErrorFirst = exid;
        ++ErrInfo;
    }

    protected void loge(int exid, Exception e) {
        loge(exid);
        if (e != null) try {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception ignore) {
        }
    }

    protected static void loges(int exid, Exception e) {
        loge(exid);
        if (e != null) try {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception ignore) {
        }
    }

    protected void logv(String str) {
        Log.v(TAG, str);
    }

    protected static void logvs(String str) {
        Log.v(TAG, str);
    }

    protected void logv(String str, long millis) {
        // Appends the formatted clock time and the whole minutes from now until that time.
        logv(str + " " + fmtTime(millis)
                + " " + ((int) (millis / L1min) - getSysMinutes()) + "min");
    }

    protected int getBackgroundColor() {
        // Turns the dim percent into the alpha byte of a black color, e.g. 50 gives 127, which is
        // 0x7F000000.
        return ((prefsGetInt(PI_BACKGROUND_DIM, 50) * 0xff) / 100) << 24;
    }

    protected int getBackgroundDim() {
        return prefsGetInt(PI_BACKGROUND_DIM, 50);
    }

    protected void setBackgroundDimPref(int color) {
        prefsPutInt(PI_BACKGROUND_DIM, color);
    }

    @SuppressLint("InlinedApi")
    protected boolean isLargeDisplay() {
        // True only for the extra-large size class; isSmallDisplay is likewise true only for the
        // small class.
        return ((Ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    protected boolean isSmallDisplay() {
        return ((Ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL);
    }

}
