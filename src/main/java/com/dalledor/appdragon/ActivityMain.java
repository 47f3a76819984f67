/*
 * Shows the list of installed apps and lets the user tick apps and share a listing of them by
 * email or clipboard. onCreate starts a GatherAppsAsyncTask, which later calls back into
 * SetAppList, SetError and ShowWelcome on this activity, so _apps stays null until the first scan
 * finishes. The adapter built by that task holds the same list object as _apps, so selection flags
 * it flips are seen here when the menu builds a listing. The adapter shows the clear-selection
 * button when something is ticked, and this activity hides it again after clearing.
 */
package com.dalledor.appdragon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ActivityMain extends SherlockListActivity {

		/**
		 * Same list object the adapter displays, so a selection change made on either side is seen
		 * by both; null until the gather task calls SetAppList.
		 */
		private ArrayList<ApplicationInformation> _apps;
		/**
		 * Holds formatted error reports from the gather task; nothing here clears it, so entries
		 * from earlier scans stay and are offered again after each later scan.
		 */
		private ArrayList<String> _error = new ArrayList<String>();
		
		/**
		 * Uses reflection to set ViewConfiguration's private static permanent-menu-key flag to
		 * false, so the action bar shows an overflow button even on devices with a hardware menu
		 * key; any failure, such as the field being absent, is only logged.
		 */
		private void getOverflowMenu() {
		    try {
		        ViewConfiguration config = ViewConfiguration.get(this);
		        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		        if(menuKeyField != null) {
		            menuKeyField.setAccessible(true);
		            menuKeyField.setBoolean(config, false);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}		
		
		/**
		 * Sets apps after they are loaded
		 * GatherAppsAsyncTask.java
		 */
		public void SetAppList(ArrayList<ApplicationInformation> app) {
			// Stores the reference, so clearing or changing this list also changes what the
			// adapter shows.
			_apps = app;
			
		}
		
		/**
		 * Adds error to list
		 * GatherAppsAsyncTask.java
		 */
		public void SetError(String error) {
			_error.add(error);
		}
		/**
		 * Gets error
		 * GatherAppsAsyncTask.java
		 */		
		public ArrayList<String> GetError() {
			// Returns the live list, so callers read and can change the same collection that
			// SetError appends to.
			return _error;
		}
		
		/**
		 * Default on create
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			
			getSupportActionBar().setTitle("App Dragon 2.0");
			getSupportActionBar().setSubtitle("Rarrww!!");

			
			
			/**
			 * Find, gather and display apps
			 */
			GatherApps();
			
			
			// Same reflection step as getOverflowMenu, except that here any exception is dropped
			// without logging.
			try {
			    ViewConfiguration config = ViewConfiguration.get(this);
			    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			    if(menuKeyField != null) {
			        menuKeyField.setAccessible(true);
			        menuKeyField.setBoolean(config, false);
			    }
			} catch (Exception e) {
			}
			
			/**
			 * Clear selection button
			 */
			final Button clear = (Button) this.findViewById(R.id.ButtonClearSelection);


			
			// Collapse animation for the clear button; the listener sets it GONE only when the
			// animation ends, so the button stays in the layout while the animation plays.
			final Animation anim =AnimationUtils.loadAnimation(this, R.animator.close_vert);
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				    clear.setVisibility(View.GONE);
				}});	
			
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
				    /**
				     * Cycle through apps, clear checked status
				     */
				    for (int i = 0; i < _apps.size(); i++) {
				    	// Only the flags are reset; invalidateViews then rebinds the visible rows,
				    	// so getView swaps each tick back to its app icon.
				    	_apps.get(i).setSelected(false);
				    }
					
				    getListView().invalidateViews();
				    clear.startAnimation(anim);
				    

				}					
			});
		}
		
		
		/**
		 * Shows the welcome screen until it is dismissed for the current version
		 */
		void ShowWelcome() {
			// The welcome flag is kept per version code: version 7 reads the key
			// hasSeenUpdatedVersion7, so each new version shows the screen once. If the package
			// lookup fails, vc stays 0 and the key hasSeenUpdatedVersion0 is used, which is the
			// same key ActivityWelcome writes in that case.
			SharedPreferences settings  = getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
			int vc = 0;
			try {
				vc = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			boolean hasSeenUpdatedVersion = settings.getBoolean("hasSeenUpdatedVersion" + vc,false);
			if (!hasSeenUpdatedVersion) {
				Intent welcome = new Intent(this, ActivityWelcome.class);
				startActivity(welcome);
			}			
		}
		
		
		/**
		 * Refresh apps when returning from another activity
		 */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	        // Rescans on every return from a started activity, whatever the request or result
	        // code, with a new task and a new list.
	        GatherApps();
	    	super.onActivityResult(requestCode, resultCode, data);
	    }		
		
	    /**
	     * Starts gather apps in background
	     * GatherAppsAsyncTask.java
	     */
		public void GatherApps() {
			// Each call builds a new task with its own empty list; when the task finishes, the
			// adapter and _apps are replaced by that list.
			new GatherAppsAsyncTask(this).execute();
		}

		/**
		 * Default menu
		 * menu.xml
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.menu,menu);
			return super.onCreateOptionsMenu(menu);
		}

		/**
		 * Main menu item handler
		 * menu.xml
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			
		    StringBuilder sb = new StringBuilder();

		    
		    // If no app is ticked, the listing covers every app; otherwise it covers only the
		    // ticked ones.
		    Boolean itemChecked = false;
		    
		    for (int i = 0; i < _apps.size(); i++) {
		    	if (_apps.get(i).getSelected()) {
		    		itemChecked = true;
		    		break;
		    	}
		    }
		    
		    for (int i = 0; i < _apps.size(); i++) {
		    	if (itemChecked==false) {
					// Each entry is "Name (versionName)" on one line, then the store details link
					// for the package, then a blank line.
					sb.append(
		        			_apps.get(i).getApplicationName() + " (" 
		        			+ _apps.get(i).getApplicationVersionName() + ")" + "\n");
					
					sb.append(
		        			"https://play.google.com/store/apps/details?id=" + _apps.get(i).getApplicationPackageName() + "\n\n" );
								
		    	}
		    	else {
		    		if (_apps.get(i).getSelected()) {
						sb.append(
			        			_apps.get(i).getApplicationName()  + " (" 
			        			+ _apps.get(i).getApplicationVersionName() + ")" + "\n");
						
						sb.append(
			        			"https://play.google.com/store/apps/details?id=" + _apps.get(i).getApplicationPackageName() + "\n\n" );		    			
		    		}

		    	}
		    }
		    
		    
		    // Stays false for Refresh and for any other item id, so only Email and Clipboard
		    // report the item as handled.
		    boolean result = false;
			switch (item.getItemId()) {
			/**
			 * Email app listing
			 */
			case R.id.Email:				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Dragon - File Listing");
				// The message/rfc822 type steers the chooser toward email apps rather than every
				// app that accepts text.
				sendIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(sendIntent, "Email Listing"));
				result = true;
				break;
			/**
			 * Copy to clipboard
			 */
			case R.id.Clipboard:				
				// Uses the older android.text.ClipboardManager, whose setText stores plain text
				// only.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(sb.toString());
				Toast.makeText(this, "Application listing copied to clipboard.", Toast.LENGTH_SHORT).show();
				result = true;
				break;
			/**
			 * Refresh applications list
			 */
			case R.id.Refresh:
				// Empties the shared list before the new task replaces it, and tells the list view,
				// so rows and listings see no stale apps meanwhile.
				_apps.clear();
				((AdapterApplicationList) getListAdapter()).notifyDataSetChanged();
				GatherApps();
			}
			return result;
		}

}
