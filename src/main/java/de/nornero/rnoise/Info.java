/*
 * An about screen that fills its labels in onCreate and loads a third-party license text from
 * assets. It hides the store link when no app can open it, and shows the version, a build number
 * with an optional error marker and a date computed from the version code. It also lets the screen
 * appear over the lock screen. onClick then turns taps into web, mail or store intents, expands
 * the EULA in place, or closes the screen. Text and link choices depend on helper.isDe() and
 * helper.isEn().
 */
package de.nornero.rnoise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class Info extends Activity {
	private xipa helper;
	Context context = null;
	private static final String UA = "<u>";
	private static final String UE = "</u>";
	private static final String MARKET_URL = "market://details?id=de.nornero.rnoise";
	private static final String SUPPORT_URL = "support@vendor.example";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// The helper must exist before the language checks and the catch blocks below, which call
		// it.
		helper = new xipa(context);
		setContentView(R.layout.info);

		((TextView) findViewById(R.id.copyright)) .setText("\u00A9 2012-2015 Jane Doe");
		((TextView) findViewById(R.id.build_lab)) .setText("Build:");
		((TextView) findViewById(R.id.home))      .setText(Html.fromHtml(UA+"vendor.example"+UE));
		String s = "\u2605 ";
		((TextView) findViewById(R.id.bullet_point_1)) .setText(s + this.getString(R.string.bullet_point_1));
		((TextView) findViewById(R.id.bullet_point_2)) .setText(s + this.getString(R.string.bullet_point_2));
		((TextView) findViewById(R.id.bullet_point_3)) .setText(s + this.getString(R.string.bullet_point_3));
		((TextView) findViewById(R.id.bullet_point_4)) .setText(s + this.getString(R.string.bullet_point_4));
		((TextView) findViewById(R.id.more_info)).setText(this.getString(R.string.more_info));
		((Button)   findViewById(R.id.button_more_info)).setText(Html.fromHtml("<u>http://vendor.example/relax-noise/</u>"));
		((TextView) findViewById(R.id.title_eula)).setText("EULA");
		// helper.isEn() only changes the label wording. The agreement text itself is loaded later
		// in onClick.
		String eula = (helper.isEn()) ? "<u>show End User License Agreement</u>" : "<u>show End User License Agreement (in English)</u>";
		((Button) findViewById(R.id.button_eula)).setText(Html.fromHtml(eula));
		((TextView) findViewById(R.id.third_party_title)).setText( (helper.isDe()) ? "Drittanbieter-Software (Third Party)" : "Third Party Software" );
		BufferedReader in = null;
		try {
			in = new BufferedReader
				(new InputStreamReader(getAssets().open((helper.isDe()) ? "LICENSES_DE" : "LICENSES_EN" )));
			final StringBuilder lic = new StringBuilder();
			for(String line; (line = in.readLine()) != null;) {
				// Html.fromHtml treats newlines as plain whitespace, so each line gets an explicit
				// <br> to keep the file's line layout.
				lic.append(line).append("<br>");
			}
			((TextView) findViewById(R.id.third_party_txt))
				.setText(Html.fromHtml( lic.toString() ));
		}
		catch (IOException e) {
			helper.loge(e);
		}
		finally {closeStream(in);}
		((Button) findViewById(R.id.button_apache))
			.setText(Html.fromHtml("<u>http://www.apache.org/licenses/LICENSE-2.0</u>"));
		((Button) findViewById(R.id.button_market))
			.setText(Html.fromHtml(UA+MARKET_URL+UE));
		((Button) findViewById(R.id.support)).setText(Html.fromHtml(UA+SUPPORT_URL+UE));
		
		// Market button
		Button mb = (Button) findViewById(R.id.button_market);
		// This replaces the URL label set a few lines above with the localized button text.
		mb.setText(Html.fromHtml(UA+this.getString(R.string.open_market)+UE));
		try {
			// Check if market exists 
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL));
			// resolveActivity returns null when no installed activity handles the market URI. In
			// that case the rating notice and the market button are removed from the layout.
			ResolveInfo info = getPackageManager().resolveActivity(intent,0);
			
			if(info==null) {
				findViewById(R.id.notice_rate).setVisibility(View.GONE);
				mb.setVisibility(View.GONE);
			}
		} catch (Exception e) {helper.loge(e);}

		// Build, Version and Release date
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.version)).setText(pinfo.versionName);
			int v = pinfo.versionCode;
			String abs = String.valueOf(v);
			// The build text is the version code. When either error counter is nonzero, ErrorFirst
			// follows in parentheses with stars graded by ErrInfo. For example, code 15041203 with
			// ErrorFirst 3 and ErrInfo 150 shows "15041203 (3**)".
			if(xipa.ErrInfo !=0 || xipa.ErrorFirst != 0) {
				abs += " (" + xipa.ErrorFirst;
				if (xipa.ErrInfo > 10000)		abs += "***)";
				else if (xipa.ErrInfo > 100)	abs += "**)";
				else if (xipa.ErrInfo > 1)		abs += "*)";
				else 							abs += ")";
			}
			((TextView) findViewById(R.id.build)).setText(abs);
			// The version code is read as a date with two trailing digits dropped. For 15041203, v
			// becomes 150412: the year is 2000+15, the month is 1504%100=4 and the day is 12. The
			// result is "2015/04/12", with single-digit parts zero-padded.
			v = v/100;
			abs = ""+(2000+(v/10000)) +"/";
			if((v/100)%100 < 10) abs += "0";
			abs +=  ""+( (v/100)%100) +"/";
			if((v)%100 < 10) abs += "0";
			abs +=  ""+( (v)%100) ;
			((TextView) findViewById(R.id.date)).setText(abs);
		} catch (Exception e) {helper.loge(e);}
		
		// Show over the lock screen and dismiss the keyguard
		Window win = getWindow();
		final WindowManager.LayoutParams winPs = win.getAttributes();
		// The window attributes are changed on a copy and applied with setAttributes, so both
		// flags take effect together.
		winPs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		winPs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		win.setAttributes(winPs);
	}
	
	public void onClick(View view) {
		// Each intent start is wrapped in try so that a missing handler, or any other failure, is
		// logged instead of ending the activity.
		switch (view.getId()) {
			case R.id.table:	
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						(helper.isDe()) ? "http://vendor.example/de" : "http://vendor.example"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {helper.loge(e);}
				break;
			case R.id.button_more_info:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						(helper.isDe()) ? "http://vendor.example/relax-noise/rauschgenerator" :
						"http://vendor.example/relax-noise/"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {helper.loge(e);}
				break;
			case R.id.button_market:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(MARKET_URL));
					startActivity(intent);
				} catch (Exception e) {helper.loge(e);}
				break;
			case R.id.button_eula:
				// The EULA is read only on the first tap. Hiding the button prevents it from being
				// read a second time.
				findViewById(R.id.button_eula).setVisibility(View.GONE);
				final TextView eulaView = (TextView) findViewById(R.id.eula);
				eulaView.setText(Eula.readEula(this));
				eulaView.setVisibility(View.VISIBLE);
				break;
			case R.id.button_apache:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.apache.org/licenses/LICENSE-2.0"));
					startActivity(intent);
				} catch (Exception e) {helper.loge(e);}
				break;
			case R.id.support:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+SUPPORT_URL));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception e) {helper.loge(e);}
				break;
			case R.id.button_ok:
				finish();
				break;
			default:
				break;
		}
	}
	/**
	 * The stream is null when the asset failed to open. A failure while closing is ignored because
	 * the text has already been read or the error logged.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				// Ignore
			}
		}
	}
}
