/*
 * Plays a looping noise track (pink, white or brown, chosen by Xi.getNoise()) as a started service
 * with a persistent notification. The sound fades in at start and fades out at stop. Player,
 * volume and task state are static, so the broadcast receiver, the static helpers and the three
 * Handler tasks all act on the same players. startMP builds the players and posts the fade-in and
 * rewind tasks. A stop timer, a STOP_AUDIO broadcast or playback completion posts the fade-out
 * task, whose last step calls stopMP(); that releases the players and stops the service.
 */
package de.nornero.rnoise;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

public class AudioSrv extends Service {
private static final boolean DEB = false;

private static MediaPlayer MP, MP2;
/**
 * 0 means MP plays alone; with two players, 2 means loopTask rewinds MP2 next and 1 means it
 * rewinds MP next.
 */
private static int MPx = 0;
/**
 * Failed player starts; startMP retries once, and a successful start sets it back to 0.
 */
private static int ErrorCnt = 0;
private static final Handler auHandler = new Handler();
private static Runnable fadeInTask, fadeOutTask, loopTask;
/**
 * FadeVol is the volume (0 to 1) applied to both players; FadeOutX multiplies it on each 50 ms
 * fade-out step.
 */
private static float FadeVol, FadeOutX = 0.75f;
/**
 * Remaining run time in half-minute units, counted down by loopTask.
 */
private static int LoopCnt;
private static Context Ctx = null;
private static NotificationManager auNotificationManager;
private xipa Xi;
private wrapAndroid22 Andro22 = null;
private boolean Failed = false;

private BroadcastReceiver StartStopAudio = new BroadcastReceiver() {
	public void onReceive(Context ctx, Intent intent) {
	String action = intent.getAction();
	long m1, m2;
	if (action.matches(xipa.START_AUDIO)) startMP();
	else if (action.matches(xipa.STOP_AUDIO)) {
		// A second stop during a fade-out halves the volume on each step, which ends the fade
		// within about 0.7 s.
		if (FadingOut > 0) FadeOutX = 0.5f;
		stopMP(0);
		}
	else if (action.matches(xipa.CHECK_AUDIO)) {
		// Start times of 100 ms or less count as unset; otherwise the sound fades out once start
		// plus duration lies in the past.
		m1 = Xi.getStartMillis();
		if (m1 > 100) {
			m2 = Xi.getDurationMillis();
			if (m1 + m2 < System.currentTimeMillis()) stopMP(0);
			}
		} 
	}
};

protected static boolean Running = false;
protected static int FadingOut = 0;

@Override
public void onCreate() {
	super.onCreate();
	Ctx = getApplicationContext();
	Xi = new xipa(Ctx);
	// Audio focus is requested only with this flag on API 8 or newer, and onDestroy abandons it
	// under the same condition.
	if (Xi.is(xipa.DISABLE_AUDIO) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		try {
			Andro22 = new wrapAndroid22();
			if (Andro22 != null) Andro22.requestAudioFocus(Xi.getAM());
		} catch (Exception e) {
			Xi.loge(200, e);
			Andro22 = null;
			}
		}
	MPx = Xi.is(xipa.TWO_GENERATORS) ? 2 : 0;

	Running = true;
	FadingOut = 0;
	if (auNotificationManager == null) 
		auNotificationManager = (NotificationManager) Ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification notification = new Notification(R.drawable.icon_notify, null, System.currentTimeMillis());
	// Id 101 must match the one cancelled in onDestroy; FLAG_NO_CLEAR stops the user from
	// dismissing it, and tapping it opens rnoise.
	notification.flags |= Notification.FLAG_NO_CLEAR;
	Intent notificationIntent = new Intent(Ctx, rnoise.class);
	PendingIntent contentIntent = PendingIntent.getActivity(Ctx, 0, notificationIntent, 0);
	notification.setLatestEventInfo(Ctx, getString(R.string.app_name), "", contentIntent);
	if (auNotificationManager != null) auNotificationManager.notify(
		101, notification);
	try {
		IntentFilter iF = new IntentFilter();
		iF.addAction(xipa.START_AUDIO);
		iF.addAction(xipa.STOP_AUDIO);
		iF.addAction(xipa.CHECK_AUDIO);
		registerReceiver(StartStopAudio, iF);
	} catch (Exception e) {
		Xi.loge(201, e);
		}
	startMP();
	}

@Override
public void onDestroy() {
	super.onDestroy();
	if (auNotificationManager != null) auNotificationManager.cancel(101);
	try {
		unregisterReceiver(StartStopAudio);
	} catch (Exception e) {
		Xi.loge(203, e);
		}
	stopMP();
	Running = false;
	Xi.checkVolumePref(); 
	Xi.restoreVolume();
	if (Xi.is(xipa.DISABLE_AUDIO) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Andro22 != null) {
		try {
			Andro22.abandonAudioFocus(Xi.getAM());
		} catch (Exception e) {
			Xi.loge(204, e);
			}
		}
	}

/**
 * Returns false only after two failed starts in a row, leaving MP null with nothing scheduled.
 */
private boolean startMP() {
	FadingOut = 0;
	Failed = false;
	FadeVol = 0.0f;
	auHandler.removeCallbacks(fadeInTask);
	auHandler.removeCallbacks(fadeOutTask);
	auHandler.removeCallbacks(loopTask);
	if (MP != null) {
		try {
			if (MP.isPlaying()) MP.stop();
			MP.release();
		} catch (Exception e) {
			Failed = true;
			Xi.loge(205, e);
			}
		}
	if (MP2 != null) {
		try {
			if (MP2.isPlaying()) MP2.stop();
			MP2.release();
		} catch (Exception e) {
			Failed = true;
			Xi.loge(206, e);
			}
		}
	// Players whose release threw are reset and dropped before new ones are made.
	if (Failed) resetMP();
	// Saved before setStreamVolume changes it; onDestroy restores it.
	Xi.saveVolume();
	int type = Xi.getNoise();
	try {
		if (type == 2) {
			MP = MediaPlayer.create(Ctx, R.raw.pink);
		} else if (type == 3) {
			MP = MediaPlayer.create(Ctx, R.raw.white);
		} else {
			MP = MediaPlayer.create(Ctx, R.raw.brown);
			}
		Xi.setStreamVolume();
		MP.setVolume(FadeVol, FadeVol);
		MP.setLooping(true);
		MP.setWakeMode(Ctx, PowerManager.PARTIAL_WAKE_LOCK);
		MP.start();
	} catch (Exception e) {
		Xi.loge(207, e);
		Failed = true;
		}
	if (Failed) {
		xipa.loge(ErrorCnt + 2000);
		// On the first failure ErrorCnt is raised to 1 and then incremented to 2 before the retry,
		// so a second failure returns false.
		if (ErrorCnt < 2) {
			resetMP();
			if (ErrorCnt < 1) ErrorCnt = 1;
			ErrorCnt++;
     		return startMP();
		} else {
			MP = null;
			return false;
			}
		}
	ErrorCnt = 0;
	try {
		MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				stopMP(300);
				}
				});
		MP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Returning true marks the error as handled and restarts with fresh players;
				// returning false lets MediaPlayer call the completion listener, which fades out.
				xipa.loge(2100 + ErrorCnt);
				if (ErrorCnt < 2) {
					resetMP();
					ErrorCnt++;
					startMP();
					return true; // handled
				} else {
					return false;
					}
				}
				});
	} catch (Exception e) {
		Xi.loge(208, e);
		}
	int minutes = Xi.getDuration();
	// The stop timer must be posted before fadeInTask and loopTask, because stopMP(delay) removes
	// those callbacks. For example, 10 minutes gives a fade-out after xipa.L1min*10 and LoopCnt
	// 20.
	if (MP != null && minutes > 0) {
		stopMP(xipa.L1min * minutes);
		LoopCnt = minutes * 2;
	} else LoopCnt = 268435455;
	// For a 3 s fade-out the factor is 1 - 0.24/3 = 0.92.
	FadeOutX = 1.0f - 0.24f / Xi.getFadeOutSeconds();
	if (MPx > 0) {
		try {
			if (type == 2) {
				MP2 = MediaPlayer.create(Ctx, R.raw.pink);
			} else if (type == 3) {
				MP2 = MediaPlayer.create(Ctx, R.raw.white);
			} else {
				MP2 = MediaPlayer.create(Ctx, R.raw.brown);
				}
			MP2.setVolume(0f, 0f);
			MP2.setLooping(true);
			MP2.start();
			MPx = 2;
		} catch (Exception e) {
			Xi.loge(209, e);
			MPx = 0;
			MP2 = null;
			}
		}
	try {Ctx.sendBroadcast(new Intent(xipa.UPDATE_BUTTONS));} catch (Exception e) {}
	auHandler.postDelayed(fadeInTask, 50);
	// With two players there is a tick every 30 s and each player is rewound every 60 s in turn;
	// with one player there is a tick every 60 s.
	auHandler.postDelayed(loopTask, (MPx > 0 ? 30000 : 60000));
	return true;
	}

/**
 * Players are reset only if Failed is set; both fields are always cleared.
 */
private void resetMP() {
	if (Failed) {
		if (MP != null) try { MP.reset(); } catch (Exception e) {}
		if (MP2 != null) try { MP2.reset(); } catch (Exception e) {}
		}
	Failed = false;
	MP = null; MP2 = null;
	}

/**
 * Fades out after delay ms, or at once for 0, after cancelling fade-in and rewinds; playback
 * continues until the fade ends.
 */
private static void stopMP(long delay) {
	auHandler.removeCallbacks(fadeInTask);
	auHandler.removeCallbacks(fadeOutTask);
	auHandler.removeCallbacks(loopTask);
	if (delay > 0) auHandler.postDelayed(fadeOutTask, delay);
	else auHandler.post(fadeOutTask);
	}

/**
 * Stops at once: all tasks are cancelled, both players are released (and reset if release threw),
 * the start time and volume are cleared, and the service is stopped if it is still marked running.
 */
private static void stopMP() {
	auHandler.removeCallbacks(fadeInTask);
	auHandler.removeCallbacks(fadeOutTask);
	auHandler.removeCallbacks(loopTask);
	FadingOut = 0;
	boolean failed = false;
	if (MP != null) {
		try {
			if (MP.isPlaying()) MP.stop();
			MP.release();
		} catch (Exception e) {
			failed = true;
			}
		}
	if (failed) try {MP.reset();} catch (Exception e) {}
	MP = null;
	if (MP2 != null) {
		try {
			if (MP2.isPlaying()) MP2.stop();
			MP2.release();
		} catch (Exception e) {
			failed = true;
			}
		}
	if (failed) try {MP2.reset();} catch (Exception e) {}
	MP2 = null;
	xipa.resetStartMillis();
	FadeVol = 0.0f;
	// stop service
	if (Running) {
		try {
			// Cleared before stopService so that the stopMP() call in onDestroy does not request
			// the stop again.
			Running = false;
			Ctx.stopService(new Intent(Ctx, AudioSrv.class));
		} catch (Exception e) {
			xipa.loges(211, e);
			}
		}
	}

protected static void stopMPP() { stopMP(); }

/**
 * Adds a second player at full volume; on failure MPx drops to 0 and loopTask rewinds MP alone.
 */
protected static void startMP2() {
	int type = xipa.getNoiseStat();
	try {
		if (type == 2) {
			MP2 = MediaPlayer.create(Ctx, R.raw.pink);
		} else if (type == 3) {
			MP2 = MediaPlayer.create(Ctx, R.raw.white);
		} else {
			MP2 = MediaPlayer.create(Ctx, R.raw.brown);
			}
		MP2.setVolume(1f, 1f);
		MP2.setLooping(true);
		MP2.start();
		MPx = 2;
	} catch (Exception e) {
		xipa.loges(209, e);
		MPx = 0;
		MP2 = null;
		}
	}

protected static void stopMP2() {
	if (MP2 != null) {
		try {
			if (MP2.isPlaying()) MP2.stop();
			MP2.release();
		} catch (Exception e) {}
		}
	MP2 = null;
	MPx = 0;
	}

protected static boolean isPlaying() { return (MP != null || ErrorCnt > 0); }

protected static MediaPlayer getMP(int no) { return (no == 2) ? MP2 : MP; }

@Override
public IBinder onBind(Intent intent) { return null; }

static {
	fadeInTask = new Runnable() {
		@Override
		public void run() {
			// Each 50 ms step sets FadeVol to FadeVol*1.2 + 0.01, capped at 1: 0, 0.01, 0.022,
			// 0.0364, and so on, reaching 1 after 17 steps (about 0.85 s), after which the task
			// stops reposting.
			if (MP != null && FadeVol < 1.0f) {
				try {
					FadeVol *= 1.2f;
					FadeVol += 0.01f;
					if (FadeVol > 1.0f) FadeVol = 1.0f;
					MP.setVolume(FadeVol, FadeVol);
					auHandler.postDelayed(fadeInTask, 50);
					if (MPx > 0 && MP2 != null) MP2.setVolume(FadeVol, FadeVol);
				} catch (Exception e) {
					xipa.loges(212, e);
					}
				}
			}
		};

	fadeOutTask = new Runnable() {
		@Override
		public void run() {
			// FadingOut goes from 0 to 1 on the first step, when the buttons are told, then to 2,
			// and stopMP() resets it.
			if (FadingOut < 2) {
				if (FadingOut == 0) {
					try {
						FadingOut = 1;
						Ctx.sendBroadcast(new Intent(xipa.UPDATE_BUTTONS));
					} catch (Exception e) {
						xipa.loges(213, e);
						}
				} else FadingOut = 2;
				}
			if (MP != null && FadeVol > 0.0001f) {
				// With FadeOutX 0.92, 1.0 becomes 0.9199 and then about 0.8462; below 0.0001 it is
				// set to 0, and the next step calls stopMP().
				FadeVol *= FadeOutX;
				FadeVol -= 0.0001f;
				if (FadeVol < 0.0001f) FadeVol = 0.0f;
				try {
					MP.setVolume(FadeVol, FadeVol);
					if (MPx > 0 && MP2 != null) MP2.setVolume(FadeVol, FadeVol);
				} catch (Exception e) {
					xipa.loges(214, e);
					}
				auHandler.postDelayed(fadeOutTask, 50);
			} else {
				stopMP();
				try {
					Ctx.sendBroadcast(new Intent(xipa.UPDATE_BUTTONS));
				} catch (Exception e) {
					xipa.loges(215, e);
					}
				}
			}
		};

	loopTask = new Runnable() {
		@Override
		public void run() {
			if (MP != null) {
				// A 30 s tick uses one unit, and a 60 s single-player tick uses two because of the
				// extra decrement below; when the count runs out, the sound fades out.
				if (LoopCnt-- > 0) {
					if (MPx < 2) {
						try {
							if (MPx != 0) MPx = 2;
							MP.seekTo(0);
						} catch (Exception e) {
							xipa.loges(216, e);
							}
					} else if (MPx == 2) {
						try {
							MPx = 1;
							MP2.seekTo(0);
						} catch (Exception e) {
							MPx = 0;
							xipa.loges(217, e);
							}
						}
					if (MPx == 0) LoopCnt--;
					auHandler.postDelayed(loopTask, MPx > 0 ? 30000 : 60000);
				} else stopMP(0);
				}
			}
		};
	}
}
