/*
 * Main screen of a noise player. The brown, pink and white buttons pick noise type 1, 2 or 3, and
 * the start button toggles playback of AudioSrv, either by starting the service or by broadcasting
 * START_AUDIO and STOP_AUDIO to it. A runnable on a static Handler redraws the time button about
 * once per second while Visible is true. A receiver for UPDATE_BUTTONS resyncs the start button
 * after the service changes state. onPause arms or cancels a wakeup alarm that broadcasts
 * CHECK_AUDIO once the chosen duration plus the fade-out has passed.
 */
package de.nornero.rnoise;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;

public final class Main extends Activity {

  private static final String BL  = " ";
  private static final boolean DEB = false;
  /**
   * Unit sizes used to split a millisecond count into minutes and seconds.
   */
  private static final long L1min =    60000;  // in Millisekunden
  private static final long L1sec =     1000;
  private static final String DP  =      ":";
  private static final int TRANSLUCENT_WHITE = 0x88ffffff;
  /**
   * Set on resume and focus gain and cleared on focus loss, finish and destroy; timerTask only
   * reschedules itself while it is true, so the once-per-second loop stops on its own.
   */
  protected static boolean Visible = false;

  Context Ctx;
  SeekBar VolumeBar;
  Button StartBtn, TimeBtn, LineBtn, BrownBtn, WhiteBtn, PinkBtn;
  private xipa Xi;
  /**
   * VolumeKeyPressed suppresses the seek bar callback that follows a programmatic setProgress from
   * a volume key. Initialized makes onResume apply the background color only once per reset.
   */
  private boolean VolumeKeyPressed, Initialized;
  /**
   * Time of the last accepted click, used by onClick to drop repeats within 500 ms.
   */
  private long clickMillis;
  /**
   * Currently highlighted noise type, 1 to 3, kept in step by setColorButtons.
   */
  private int Noise;
  private static Handler mHandler = new Handler();
  PendingIntent RtcPendingIntent;


  /**
   * Runs when the service broadcasts UPDATE_BUTTONS. While playing with FadingOut at 1, the start
   * button shows "~" and a toast names the fade seconds. Otherwise the button shows the play
   * state, and the volume is restored once playback has stopped. In both cases the timer is
   * rescheduled 200 ms later.
   */
  private BroadcastReceiver UpdateButtons = new BroadcastReceiver() {
		@Override public void onReceive(Context ctx, Intent intent) {
			if (Xi == null) Xi = new xipa(ctx);
	    boolean isPlaying = AudioSrv.isPlaying();
	    if (isPlaying && AudioSrv.FadingOut == 1) {
	      StartBtn.setText("~");
	      int sec = Xi.getFadeOutSeconds();
	      // A fade of 0 or 1 second gets no toast.
	      if (sec > 1) {
	        String s = xipa.isIw() ? "Fading Out" : getString(R.string.fade_out);
	        s += " (" + sec + "sec)";
	        Toast.makeText(Ctx, s, Toast.LENGTH_SHORT).show();
	      }
	    } else {
	      setStartButton(isPlaying);
	      if (!isPlaying) Xi.restoreVolume();
	    }
	    startTimerTask(200);
		}
	};


  /**
   * Remaining time is start + duration - now. For example, 90500 ms left gives m = 1 and s = 30500
   * / 1000 = 30, shown as 00:01:30. When not playing, the duration in minutes is shown instead, so
   * 125 gives 02:05:00.
   */
  private Runnable timerTask = new Runnable() {
    public void run () {
      long millis = Xi.getStartMillis() + Xi.getDurationMillis() - System.currentTimeMillis();
      int h, m, s = 0;
      // A start time of 1000 or less counts as unset, so the configured duration is shown instead
      // of a countdown.
      if (AudioSrv.isPlaying() && Xi.getStartMillis() > 1000) {
        // Past the end, before the service stops, the overrun is shown as a positive count.
        if (millis < 0) millis *= -1;
        m = (int) (millis / L1min);
        s = (int) (millis % L1min) / (int) L1sec;
      } else {
        m = Xi.getDuration();
      }
      h = m / 60;
      m = m % 60;
      if (Visible) {
      	// Aligns the next tick to 50 ms after the next whole second: at now % 1000 = 300 the delay
      	// is 1000 - 300 + 50 = 750 ms.
      	startTimerTask(L1sec - System.currentTimeMillis() % L1sec + 50);
        TimeBtn.setText(BL + Xi.fmtDD(h) +DP+ Xi.fmtDD(m) +DP+ Xi.fmtDD(s) +BL);
      }
    }
  };


  TimePickerDialog.OnTimeSetListener myDurationPicker = new TimePickerDialog.OnTimeSetListener() {
    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
      // Stores the picked hours and minutes as total minutes, for example 1:30 becomes 90.
      Xi.setDurationPref(minutes + hourOfDay * 60);
      startTimerTask();
      // Restarting while playing resets the start time, so the new duration counts from now.
      if (AudioSrv.isPlaying()) startMP();
    }
  };


	@SuppressLint("NewApi") @Override public void onCreate (Bundle icicle) {
	  super.onCreate(icicle);
	  this.Ctx = getApplicationContext();
	  this.Xi = new xipa(Ctx);
		setContentView(R.layout.main);
    BrownBtn = (Button) findViewById(R.id.button_brown);
    PinkBtn  = (Button) findViewById(R.id.button_pink);
    WhiteBtn = (Button) findViewById(R.id.button_white);
    VolumeBar = (SeekBar) findViewById(R.id.button_volume);
    TimeBtn  = (Button) findViewById(R.id.button_time);
    StartBtn = (Button) findViewById(R.id.button_start);
    LineBtn  = (Button) findViewById(R.id.button_line);
    // A key-driven setProgress sets VolumeKeyPressed first, so its echo in onProgressChanged only
    // clears the flag instead of writing the stream volume back.
    VolumeBar.setOnSeekBarChangeListener(
      new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch (SeekBar seekBar) { }
        public void onStopTrackingTouch (SeekBar seekBar) {
          Xi.checkVolumePref();
        }
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromTouch) {
          if (VolumeKeyPressed) {
            VolumeKeyPressed = false;
          } else {
            Xi.setStreamVolume(progress);
          }
        }
    });
    setColorButtons(Xi.getNoise());
	  try {
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(xipa.UPDATE_BUTTONS);
			this.registerReceiver(this.UpdateButtons, intentFilter);

	  } catch (Exception e) {
			Xi.loge(111, e);
	  }

    // The action bar and its system title view only exist from Honeycomb on. A failed title lookup
    // is only logged.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ActionBar actionBar = getActionBar();
      if (actionBar != null) {
        actionBar.show();
        try {
          int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
          ((TextView) findViewById(titleId)).setTextColor(TRANSLUCENT_WHITE);
        } catch (Exception e) {
    			Xi.loge(119, e);
        }
      }
      // Clearing the framework's private sHasPermanentMenuKey flag by reflection makes devices
      // with a menu key still show the action bar overflow. Any failure is ignored.
      try {
        ViewConfiguration config = ViewConfiguration.get(this);
        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
        if(menuKeyField != null) {
          menuKeyField.setAccessible(true);
          menuKeyField.setBoolean(config, false);
        }
      } catch (Exception ex) {
        // Ignore
      }
    }
	}

  /**
   * While nothing plays, the current volume is saved so onPause and onDestroy can restore it. The
   * seek bar is then resynced with the stream.
   */
  @Override public void onResume () {
    super.onResume();
    if (!AudioSrv.isPlaying()) Xi.saveVolume();
    VolumeBar.setProgress(Xi.getCurrentVolume());
    // Cleared again after the background screen is opened, so the possibly changed color is
    // reapplied on return.
    if (!Initialized) {
      LinearLayout sview = (LinearLayout) findViewById(R.id.sviewmain);
      sview.setBackgroundColor(Xi.getBackgroundColor());
      Initialized = true;
    }
    Visible = true;
    setStartButton(AudioSrv.isPlaying());
	  startTimerTask();
  }

  @Override public void onPause () {
    super.onPause();
    // Runs on every pause, so the wakeup alarm reflects the latest start time and duration before
    // the screen goes away.
    setRtcAlarm();
    if (!AudioSrv.isPlaying()) Xi.restoreVolume();
    // When finishing, an idle service is stopped too, but a playing one keeps running.
    if (isFinishing()) {
      if (AudioSrv.Running && !AudioSrv.isPlaying()) {
        try {
        	stopService(new Intent(this, AudioSrv.class));
        } catch (Exception e) {
    			Xi.loge(112, e);
        }
      }
      Visible = false;
    }
  }

  @Override public void onDestroy () {
    super.onDestroy();
    Visible = false;
    // mHandler is static and outlives this activity, so the pending tick must be removed here.
    mHandler.removeCallbacks(timerTask);
    if (AudioSrv.Running && !AudioSrv.isPlaying()) {
      try {
      	stopService(new Intent(this, AudioSrv.class));
      } catch (Exception e) {
  			Xi.loge(113, e);
      }
    }
    if (!AudioSrv.isPlaying()) Xi.restoreVolume();
	  try {
  		this.unregisterReceiver(this.UpdateButtons);
	  } catch (Exception e) {
			Xi.loge(114, e);
	  }
  }

	@Override public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
    Visible = hasWindowFocus;
    if (hasWindowFocus) {
      startTimerTask(200);
    }
	}

  /**
   * Both variants first remove any queued tick, so at most one timerTask is pending.
   */
  private void startTimerTask() {
    mHandler.removeCallbacks(timerTask);
    mHandler.post(timerTask);
  }

  private void startTimerTask(long millis) {
    mHandler.removeCallbacks(timerTask);
    mHandler.postDelayed(timerTask, millis);
  }

	/**
	 * While playing, volume keys change the stream volume, and the seek bar is moved to match. The
	 * event is still passed on to the framework.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        keyCode == KeyEvent.KEYCODE_VOLUME_UP) && AudioSrv.isPlaying()) {
      VolumeBar.setProgress(Xi.checkVolumePref());
      VolumeKeyPressed = true;
    }
    return super.onKeyDown(keyCode, event);
  }

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        keyCode == KeyEvent.KEYCODE_VOLUME_UP) && AudioSrv.isPlaying()) {
      VolumeBar.setProgress(Xi.checkVolumePref());
      VolumeKeyPressed = true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Taps on any button except OK and time within 500 ms of the last accepted one are ignored,
   * which stops double starts.
   */
  public void onClick (View v) {
    int vid = v.getId();
    if (vid != R.id.button_ok && vid != R.id.button_time) {
      long sysMillis = System.currentTimeMillis();
      if ((sysMillis - clickMillis) < 500) return;
      clickMillis = sysMillis;
    }

    switch (vid) {
      case R.id.button_brown:
        // Choosing a new noise type switches and restarts playback. Tapping the current type only
        // starts it when stopped, and does nothing while it plays.
        if (Noise != 1) {
          setColorButtons(1);
          Xi.setNoisePref(1);
          startMP();
        } else if (!AudioSrv.isPlaying()) startMP();
        break;
      case R.id.button_pink:
        if (Noise != 2) {
          setColorButtons(2);
          Xi.setNoisePref(2);
          startMP();
        } else if (!AudioSrv.isPlaying()) startMP();
        break;
      case R.id.button_white:
        if (Noise != 3) {
          setColorButtons(3);
          Xi.setNoisePref(3);
          startMP();
        } else if (!AudioSrv.isPlaying()) startMP();
        break;
      case R.id.button_start:
        if (AudioSrv.isPlaying()) {
          stopMP();
        } else startMP();
        break;
      case R.id.button_time:
        durationPicker();
        break;
      case R.id.button_ok:
        finish();
        break;
    }
  }


  /**
   * The time button is highlighted together with the start button, and the start label becomes a
   * multiplication sign while playing or ">" when stopped.
   */
  private void setStartButton (boolean stat) {
    setButton(StartBtn, stat);
    setButton(TimeBtn, stat);
    if (stat) {
      StartBtn.setText("\u00d7");  // multiplication sign
    } else {
      StartBtn.setText(">");
    }
    LineBtn.setSelected(stat);
  }

  private void setColorButtons (int nr) {
    setButton(BrownBtn, (nr == 1));
    setButton(PinkBtn,  (nr == 2));
    setButton(WhiteBtn, (nr == 3));
    Noise = nr;
  }

  /**
   * Typeface and selection are only touched when the state actually changes.
   */
  private void setButton (Button btn, boolean stat) {
    if (btn.isSelected() != stat) {
       if (stat) {
         btn.setTypeface(null, Typeface.BOLD);
       } else {
         btn.setTypeface(null, Typeface.NORMAL);
       }
       btn.setSelected(stat);
    }
  }

  private void startMP() {
    // The start time is recorded before the service is told to play, so the countdown and the
    // alarm both count from this moment.
    Xi.setStartMillisPref(System.currentTimeMillis());
    try {
      // A running service gets a broadcast; otherwise starting the service begins playback.
      if (AudioSrv.Running) {
        Ctx.sendBroadcast(new Intent(xipa.START_AUDIO));
      } else {
        startService(new Intent(this, AudioSrv.class));
      }
    } catch (Exception e) {
			Xi.loge(115, e);
    }
  }

  private void stopMP() {
    try {
      Ctx.sendBroadcast(new Intent(xipa.STOP_AUDIO));
    } catch (Exception e) {
			Xi.loge(116, e);
    }
  }

  /**
   * A stored alarm time of 1 means no alarm is pending. When not playing, a still-future alarm is
   * cancelled and the marker is reset to 1. When playing, the end time is start + duration, and
   * the alarm fires at end + fadeOut * 1000, e.g. 10 s of fade adds 10000 ms.
   */
  private void setRtcAlarm() {
    long rtcAlarmMillis = Xi.getRtcAlarmMillis();
    boolean alarmON = AudioSrv.isPlaying();
    if (rtcAlarmMillis > 1 && !alarmON) {
      if (rtcAlarmMillis > System.currentTimeMillis()) {
        AlarmManager Alarms = (AlarmManager) Ctx.getSystemService(Context.ALARM_SERVICE);
        if (RtcPendingIntent == null) RtcPendingIntent = PendingIntent.getBroadcast(Ctx, 0,
          new Intent(xipa.CHECK_AUDIO), 0);
        Alarms.cancel(RtcPendingIntent);
      }
      Xi.setRtcAlarmMillisPref(1);
    } else if (alarmON) {
      long nextRtcAlarmMillis = Xi.getStartMillis() + Xi.getDurationMillis();
      // Only a future end time that differs from the stored one is re-armed, so repeated pauses
      // during the same run don't reset the alarm.
      if (nextRtcAlarmMillis > System.currentTimeMillis() && nextRtcAlarmMillis != rtcAlarmMillis) {
        AlarmManager Alarms = (AlarmManager) Ctx.getSystemService(Context.ALARM_SERVICE);
        if (RtcPendingIntent == null) RtcPendingIntent = PendingIntent.getBroadcast(Ctx, 0,
          new Intent(xipa.CHECK_AUDIO), 0);
        Alarms.set(AlarmManager.RTC_WAKEUP, nextRtcAlarmMillis + Xi.getFadeOutSeconds() * L1sec, RtcPendingIntent);
        // The end time is stored without the fade, because the next comparison is made against
        // start + duration.
        Xi.setRtcAlarmMillisPref(nextRtcAlarmMillis);
      }
    }
  }

  private void durationPicker() {
    try {
      // Minutes are split for the picker in 24-hour mode, for example 95 becomes 1 h 35.
      int minutes = Xi.getDuration();
      DurationPickerDialog myTPDialog = new DurationPickerDialog(this,
        myDurationPicker, minutes / 60, minutes % 60, true);
      myTPDialog.show();
    } catch (Exception e) {
			Xi.loge(117, e);
    }
  }

	@Override public boolean onCreateOptionsMenu (Menu menu) {
	  android.view.MenuInflater inflater=getMenuInflater();
	  inflater.inflate(R.menu.options, menu);
	  return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onPrepareOptionsMenu (Menu menu) {    // Optionsmenu aufbauen
    // Item titles show the current fade seconds and dimming percent, refreshed each time the menu
    // opens.
    if (!xipa.isIw()) {
      String str = getString(R.string.fade_out) + ": " + Xi.getFadeOutSeconds() + "sec";
  		menu.findItem(R.id.fade_out).setTitle(str);
      str = getString(R.string.dimming) + ": " + Xi.getBackgroundDim() + "%";
      menu.findItem(R.id.setbg).setTitle(str);
    }
		return true;
	}

	@Override public boolean onOptionsItemSelected (MenuItem item) {
	  boolean rtr = true;
	  switch (item.getItemId()) {
      case R.id.exit:
  			this.finish();
        break;
      case R.id.info:
    		try {
    			this.startActivity(new Intent(this, Info.class));
    		} catch (Exception e) {
    			Xi.loge(118, e);
    		}
        break;
      case R.id.fade_out:
        try {
          this.startActivity(new Intent(this, setList.class));
        } catch (Exception e) {
          Xi.loge(e);
        }
        break;
      case R.id.setbg:
        try {
          this.startActivity(new Intent(this, setBg.class));
          // Forces onResume to reapply the background color when the user returns.
          Initialized = false;
        } catch (Exception e) {
          Xi.loge(e);
        }
        break;
      case R.id.preferences:
        try {
          this.startActivity(new Intent(this, setPrefs.class));
        } catch (Exception e) {
          Xi.loge(e);
        }
        break;
      case R.id.more_apps:
        boolean failed = false;
        try {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
    			startActivity(intent);
        } catch (Exception e) {
          failed = true;
        }
        // If the first view intent throws, for example when no app handles it, a web page is
        // opened instead.
        if (failed) {
    			try {
      			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Xi.isDe() ? "http://apps.example/android/de" : "http://apps.example/android/"));
      			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      			startActivity(intent);
  				} catch (Exception e) {
  					Xi.loge(e);
  				}
        }
        break;
	    default:
	      rtr = super.onOptionsItemSelected(item);
	  }
	  return rtr;
	}

}
