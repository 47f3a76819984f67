/*
 * Shows the welcome screen in a custom font taken from the assets. Tapping the dismiss text
 * records, under the current version code, that the screen has been seen, and then closes it.
 * ActivityMain.ShowWelcome reads the same prefs file and key, so the screen does not open again
 * until the version code changes.
 */
package com.dalledor.appdragon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivityWelcome extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		Typeface font = Typeface.createFromAsset(getAssets(),"nothing.ttf");
		
		TextView txt = (TextView) findViewById(R.id.TextViewWelcome);
		txt.setTypeface(font);
		
		
		TextView top = (TextView) findViewById(R.id.TextViewWelcomeTop);
		top.setTypeface(font);
		
		
		TextView bot = (TextView) findViewById(R.id.TextViewWelcomeBottom);
		bot.setTypeface(font);
		
		TextView dis = (TextView) findViewById(R.id.TextViewDismiss);
		dis.setTypeface(font);
		
		
		dis.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int vc = 0;
				try {
					vc = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				SharedPreferences settings  = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The key must match the one in ActivityMain.ShowWelcome; if the lookup fails, vc
				// is 0 on both sides, so the two still agree.
				editor.putBoolean("hasSeenUpdatedVersion" + vc,true);
				// commit writes synchronously before finish, so the flag is already stored when
				// the main screen checks it again.
				editor.commit();
				
				finish();
			}
			
		});
		
		
		
	}
}
