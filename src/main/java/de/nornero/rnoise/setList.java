/*
 * Single-choice list for the fade-out setting. onCreate reads the stored index through xipa,
 * checks the matching one of eight radio buttons and labels them from the fading string array. A
 * click on any button stores its index and closes the activity 100 ms later through mHandler and
 * finishTask. The window flags let the list appear over the keyguard.
 */
package de.nornero.rnoise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

public final class setList extends Activity 
{
    private static final boolean DEB = false;
	
    TextView Headline;
	Context Ctx = null;

    RadioButton SetListBtn0;
    RadioButton SetListBtn1;
    RadioButton SetListBtn2;
    RadioButton SetListBtn3;
    RadioButton SetListBtn4;
    RadioButton SetListBtn5;
    RadioButton SetListBtn6;
    RadioButton SetListBtn7;

    private xipa Xi; 	// Programm	        
	private int	ListItem = 0;

    Handler mHandler = new Handler();

    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle icicle) 
    { 
    	super.onCreate(icicle);

        Ctx = getApplicationContext();
        Xi = new xipa(Ctx);

        // Expected in 0..7; any other value leaves every button unchecked.
        ListItem = Xi.getFadeOutIdxPref();
        
        setContentView(R.layout.setlist);
	
        // Must hold at least eight entries, since list[0] to list[7] are read below and a shorter
        // array throws ArrayIndexOutOfBoundsException.
        String[] list = getResources().getStringArray(R.array.fading);

        Headline = (TextView) findViewById(R.id.headline);
        Headline.setText(getString(R.string.fade_out));

        SetListBtn0 = (RadioButton) findViewById(R.id.button_setlist0);
        SetListBtn1 = (RadioButton) findViewById(R.id.button_setlist1);
        SetListBtn2 = (RadioButton) findViewById(R.id.button_setlist2);
        SetListBtn3 = (RadioButton) findViewById(R.id.button_setlist3);
        SetListBtn4 = (RadioButton) findViewById(R.id.button_setlist4);
        SetListBtn5 = (RadioButton) findViewById(R.id.button_setlist5);
        SetListBtn6 = (RadioButton) findViewById(R.id.button_setlist6);
        SetListBtn7 = (RadioButton) findViewById(R.id.button_setlist7);
        
		switch(ListItem)
		{			
		case 0:
		    SetListBtn0.setChecked(true);
			break;

		case 1:
		    SetListBtn1.setChecked(true);
			break;
						
		case 2:
		    SetListBtn2.setChecked(true);
			break;
				
		case 3:
		    SetListBtn3.setChecked(true);
			break;
	
		case 4:
		    SetListBtn4.setChecked(true);
			break;
	
		case 5:
		    SetListBtn5.setChecked(true);
			break;

		case 6:
		    SetListBtn6.setChecked(true);
			break;

		case 7:
		    SetListBtn7.setChecked(true);
			break;

		default:
			break;
		}

        // The prefix only pads the label; ListItem, not the text, is what gets stored.
        String prefix = "  ";
        SetListBtn0.setText(prefix.concat(list[0]));
        SetListBtn1.setText(prefix.concat(list[1]));
        SetListBtn2.setText(prefix.concat(list[2]));
        SetListBtn3.setText(prefix.concat(list[3]));
        SetListBtn4.setText(prefix.concat(list[4]));
        SetListBtn5.setText(prefix.concat(list[5]));
        SetListBtn6.setText(prefix.concat(list[6]));
        SetListBtn7.setText(prefix.concat(list[7]));

        // Set Flags:
        Window win = getWindow();
      	WindowManager.LayoutParams winParams = win.getAttributes();
      	// Flags are OR-ed into the existing attributes so earlier window flags stay set. Together
      	// they let this screen show over the lock screen and dismiss the keyguard, and keep
      	// locking allowed while the screen stays on.
      	winParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
      			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
      			| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
      	win.setAttributes(winParams);
    } 

    public void onClick(View v) 
    {
    	switch (v.getId())
    	{
		case R.id.button_setlist0:
            ListItem = 0;
			break;
			
		case R.id.button_setlist1:
            ListItem = 1;
			break;
			
		case R.id.button_setlist2:
            ListItem = 2;
			break;
			
		case  R.id.button_setlist3:
            ListItem = 3;
			break;
			
		case  R.id.button_setlist4:
            ListItem = 4;
			break;
			
		case  R.id.button_setlist5:
            ListItem = 5;
			break;
			
		case  R.id.button_setlist6:
            ListItem = 6;
			break;
			
		case  R.id.button_setlist7:
            ListItem = 7;
			break;
			
		default:
			break;
    	}

        // Runs for every click, including ids not listed above; in that case ListItem keeps its
        // earlier value, which is stored again unchanged.
        Xi.setFadeOutIdxPref(ListItem);

        // finish is posted rather than called directly, so the click handler returns first and the
        // activity closes 100 ms later.
        mHandler.postDelayed(finishTask, 100);
	}

	// Finish:
    Runnable finishTask = new Runnable() 
    { 
        public void run() 
        {
        	finish();
        }
    }; 
}
