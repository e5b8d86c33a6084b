/*
 * Lets the user set a background dimming percentage with a seek bar, showing the value as text and
 * a black background whose alpha follows it; the value is stored through xipa only when a drag
 * ends.
 */
package de.nornero.rnoise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public final class setBg extends Activity 
{
    Context 		Ctx;
    RelativeLayout	RelLayout;

	SeekBar 		DimBar;
	TextView 		Value;
	
    private xipa	Xi; 	// Programm	        
    private int		BgDim = 0;
    
	public void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);

	    Ctx = getApplicationContext();
	    Xi = new xipa(Ctx);
	       
	    setContentView(R.layout.setbg);
	    
	    RelLayout = (RelativeLayout) findViewById(R.id.setbg_layout);
	    DimBar = (SeekBar) findViewById(R.id.button_dim);
	    Value = (TextView) findViewById(R.id.button_value);

	    RelLayout.setBackgroundColor(Xi.getBackgroundColor());
	    BgDim = Xi.getBackgroundDim();
	    // Set before the listener is attached, so this initial value is not written back.
	    DimBar.setProgress(BgDim);
	    Value.setText(String.valueOf(BgDim) +"%");

	    // Dimming:
		DimBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				BgDim = progress;
				Value.setText(String.valueOf(BgDim) +"%");
				// Alpha only, colour black: 255*BgDim/100 goes into the top byte, so 50% gives
				// 127, which is 0x7F000000.
				RelLayout.setBackgroundColor(((255*BgDim/100) << 24));
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Nothing to do
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				Xi.setBackgroundDimPref(BgDim);
			}
		});
	}
	
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.button_ok:
				finish();
				break;
					
			default:
				break;
		}
	}
}
