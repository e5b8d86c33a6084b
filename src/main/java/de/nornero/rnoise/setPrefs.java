/*
 * Settings screen with three checkboxes, each bound to one xipa flag. onCreate checks them from
 * Xi.is and colours checked labels black and others gray, and onClick writes the new state with
 * Xi.set and recolours. onPause calls setFlagsPref. Turning the two-generator option on or off
 * also starts or stops the second player of a running, playing AudioSrv at once.
 */
package de.nornero.rnoise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public final class setPrefs extends Activity 
{
	Context 	Ctx;

	CheckBox	TwoGeneratorsBtn;
	CheckBox	DisableAudioBtn;
	CheckBox	DisableSplashBtn;

	private xipa Xi; 	// Programm		        

	public void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	    
	    Ctx = getApplicationContext();
	    Xi = new xipa(Ctx);
	       
	    setContentView(R.layout.setprefs);

	    TwoGeneratorsBtn = (CheckBox) findViewById(R.id.button_two_generators);
        if (Xi.is(xipa.TWO_GENERATORS))
        {
        	TwoGeneratorsBtn.setChecked(true);
        	TwoGeneratorsBtn.setTextColor(Color.BLACK);
        }
        else
        {
        	// Gray marks an unchecked option; onClick applies the same black/gray rule.
        	TwoGeneratorsBtn.setTextColor(Color.GRAY);
        }
        
	    DisableAudioBtn = (CheckBox) findViewById(R.id.button_disable_audio);
        if (Xi.is(xipa.DISABLE_AUDIO))
        {
        	DisableAudioBtn.setChecked(true);
        	DisableAudioBtn.setTextColor(Color.BLACK);
        }
        else
        {
        	DisableAudioBtn.setTextColor(Color.GRAY);
        }

	    DisableSplashBtn = (CheckBox) findViewById(R.id.button_splash_screen);
        if (Xi.is(xipa.DISABLE_SPLASH))
        {
        	DisableSplashBtn.setChecked(true);
        	DisableSplashBtn.setTextColor(Color.BLACK);
        }
        else
        {
        	DisableSplashBtn.setTextColor(Color.GRAY);
        }
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
        // onPause also runs after finish from the OK button and when the screen is left any other
        // way, so the flags go through setFlagsPref on every exit.
        Xi.setFlagsPref();
	}

	public void onClick(View v) 
	{
		boolean checked = false;
		
		switch (v.getId()) 
		{
			case R.id.button_ok:
				finish();
				break;

			case R.id.button_disable_audio:
		        // The checkbox has already toggled when onClick runs, so isChecked gives the new
		        // state.
		        checked = DisableAudioBtn.isChecked();
		        Xi.set(xipa.DISABLE_AUDIO, checked);
		        if (checked)
				{
					DisableAudioBtn.setTextColor(Color.BLACK);					
				}
		        else
		        {
		        	DisableAudioBtn.setTextColor(Color.GRAY);
		        }
		        break;
				
			case R.id.button_two_generators:
		        checked = TwoGeneratorsBtn.isChecked();
		        Xi.set(xipa.TWO_GENERATORS, checked);
		        
		        if (checked)
		        {
			        TwoGeneratorsBtn.setTextColor(Color.BLACK);
			        
					// Only a service that is running and playing is told; otherwise only the flag
					// changes.
					if (AudioSrv.Running && AudioSrv.isPlaying()) 
					{
						AudioSrv.startMP2();
					}
		        }
		        else
		        {
		        	TwoGeneratorsBtn.setTextColor(Color.GRAY);
		        	
					if (AudioSrv.Running && AudioSrv.isPlaying()) 
					{
						AudioSrv.stopMP2();
					}
		        }
				break;
				
			case R.id.button_splash_screen:
		        checked = DisableSplashBtn.isChecked();
		        Xi.set(xipa.DISABLE_SPLASH, checked);
		        
		        if (checked)
				{
		        	DisableSplashBtn.setTextColor(Color.BLACK);					
				}
				else
				{
					DisableSplashBtn.setTextColor(Color.GRAY);
				}
				break;

			default:
				break;
		}
	}
}
