/*
 * Decides whether to show a splash with version and build date before handing off to Main.
 * onCreate runs the Eula check and calls onEulaAgreedTo directly when Eula.show returns true. That
 * method reads preferences and then either posts startTask after 20 ms, or shows the splash layout
 * and posts startTask after 4 seconds. startTask, both click paths and onDestroy share rnHandler,
 * and the click paths and onDestroy remove the pending startTask so it cannot fire afterwards.
 */
package de.nornero.rnoise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class rnoise extends Activity implements 
Eula.OnEulaAgreedTo
{
    /**
     * Application context used to start activities, which is why those intents add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    Context Ctx = null;
    Handler rnHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState); 

    	Ctx = getApplicationContext();

		if(Eula.show(this)) {
	        onEulaAgreedTo();
		}
    }

    @Override
    public void onDestroy()
    {
   		super.onDestroy();                

        // Drop a still-pending startTask so Main is not launched after this activity is destroyed.
        rnHandler.removeCallbacks(startTask);
    }
    
    @Override
    public void onEulaAgreedTo()
    {
    	int rni_now = 0;
    	int rni_time = 0;
    	boolean rni_disable = false;
        
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Ctx);

        	// Get Preferences:
        	rni_disable =  (prefs.getInt(xipa.PI_FLAGS, xipa.DISABLE_SPLASH) & xipa.DISABLE_SPLASH) != 0 ;
	
    		// With no stored flags the default value is DISABLE_SPLASH itself, so the splash is
    		// skipped.
    		if(rni_disable)
			{
	            rnHandler.postDelayed(startTask, 20);
	            return; // Start Main Panel directly if disabled...
			}
            
        	// Splash only if the app was not started for 96 hours:
	        rni_time = prefs.getInt(xipa.PI_SPLASHTIME, 0);
        	rni_now = (int) (System.currentTimeMillis() / (60*60*1000));

			// Set next splash:
			SharedPreferences.Editor prefsedit = prefs.edit();
			// Saved before the comparison, so each launch moves the next splash 96 hours (4*24)
			// ahead. A launch at hour H stores H+96, so a launch at H+10 skips the splash, while
			// one at H+100 or a first run (stored 0) shows it.
			prefsedit.putInt(xipa.PI_SPLASHTIME, rni_now + 24*4);
	        prefsedit.commit();

			if(rni_now <= rni_time)
			{
	            rnHandler.postDelayed(startTask, 20);
	    		return; // Start Main Panel directly if the app was started recently...
			}
		}
        catch (Exception e)
        {
    		// After a preference error, control falls through and the splash is shown.
    		Log.e(xipa.TAG, e.getMessage(), e);
        }
        
        setContentView(R.layout.splash);
          
        try
        {
	    	String tmp = "";
	    	int isdate = 0;

	    	// Version/Date:
	        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        tmp = pinfo.versionName;
	        TextView txt = (TextView) findViewById(R.id.version);
	        txt.setText(tmp);

	        // Build!
	        isdate = pinfo.versionCode / 100; // ignore build
	        // After the last two digits are dropped, versionCode is read as year since 2000, then
	        // a two-digit month, then a two-digit day; month and day are zero-padded.
	        tmp = String.valueOf(2000 + isdate / 10000) + "/";
	        isdate = isdate / 100 % 100;
	        if (isdate < 10)
	     	 tmp += "0";
	        tmp += String.valueOf(isdate) + "/";
	        isdate = pinfo.versionCode / 100 % 100; 
	        if (isdate < 10)
	     	 tmp += "0";
	        tmp += String.valueOf(isdate);

	        txt = (TextView) findViewById(R.id.date);
	        txt.setText(tmp);

	        txt = (TextView) findViewById(R.id.home);
	        txt.setText(Html.fromHtml("<u>vendor.example</u>"));
        }
        catch (Exception e)
        {
     	   Log.e(xipa.TAG, e.getMessage(), e);
        }

    	rnHandler.postDelayed(startTask, 4000);
    }

	Runnable startTask = new Runnable()
    {
   		public void run() 
    	{
   			Intent i = new Intent(Ctx, Main.class);
   			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			Ctx.startActivity(i);
   			finish();
    	}
    };
    
    public void onClick(View v) 
    {
        Intent intent;

    	switch (v.getId())
    	{
    		case  R.id.table:
		        try
		        {
	        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		Ctx.startActivity(intent);        		
		        }
		        catch (Exception e)
		        {
			    		Log.e(xipa.TAG, e.getMessage(), e);
		        }

    	        rnHandler.removeCallbacks(startTask);
    			finish();
   				break;

    		case  R.id.icon:
	   			intent = new Intent(Ctx, Main.class);
	   			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   			Ctx.startActivity(intent);

    	        rnHandler.removeCallbacks(startTask);
    			finish();
   				break;
   				
    		default:
   				break;
    	}
	}
}
