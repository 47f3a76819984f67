/*
 * Scans the installed packages on a background thread and builds a list of the non-system ones
 * sorted by name, while a progress dialog blocks the screen. On the UI thread it then wraps that
 * list in a new AdapterApplicationList, hands the list to ActivityMain through SetAppList, and
 * runs the welcome check. Failures for a single app are stored, with their stack traces, in
 * ActivityMain's error list. If that list is not empty at the end, the user is offered an emailed
 * report.
 */
package com.dalledor.appdragon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GatherAppsAsyncTask extends AsyncTask< Void, Integer, Integer > {
	ProgressDialog pd;
	/**
	 * Filled on the worker thread and handed over after the task ends; the activity and the
	 * adapter then share this same list.
	 */
	ArrayList<ApplicationInformation> apps = new ArrayList<ApplicationInformation>();
	public ActivityMain context;
	
	public GatherAppsAsyncTask(ActivityMain context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("Indexing Applications");
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		pd.setCancelable(false);
		pd.show();
	}
	
	
	@Override
	protected Integer doInBackground(Void... params) {
		
	    /**
	     * Cycle through applications installed on phone
	     * 
	     */
	    List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES);
		// The maximum counts every app, including the system apps that are skipped, so progress is
		// measured by the raw index i.
		pd.setMax(list.size());
	    for (int i = 0; i < list.size(); i++) {
			try {
		        ApplicationInfo content = list.get(i); 
		        
		        /**
		         * Filter system applications
		         */
		        if ((content.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {	      		
			        // The flag test keeps only apps without FLAG_SYSTEM; updated system apps still
			        // carry that flag and are skipped.
			        String applicationName = context.getPackageManager().getApplicationLabel(content).toString();
			        ApplicationInformation indexInfo = new ApplicationInformation();
						// getPackageInfo throws NameNotFoundException if the package disappears
						// during the scan; the catch below records the error and the loop moves
						// on.
						PackageInfo info = context.getPackageManager().getPackageInfo(content.packageName, 0);
						indexInfo.setApplicationVersionCode(info.versionCode);
						indexInfo.setApplicationVersionName(info.versionName);
			        indexInfo.setApplicationPackageName(content.packageName);
					indexInfo.setApplicationName(applicationName);
					indexInfo.setSelected(false);
					if (indexInfo.getApplicationName() != null ) {
						apps.add(indexInfo);
					}
	
					// Progress is published only for kept apps: with 40 apps where the last one is
					// a system app, the bar ends at 38 of 40.
					publishProgress(i);
		        }
			} catch (Exception e) {
				e.printStackTrace();
				    	StackTraceElement[] trace = e.getStackTrace();
				    	StringBuilder t = new StringBuilder();
				    	for (int counter = 0; counter < trace.length; counter++) {
				    		t.append(trace[counter].toString() + "\n");
				    	}
				    	// Each error entry is the exception text, a blank line, then one stack
				    	// frame per line.
				    	context.SetError(e.toString() + "\n\n" + t.toString() + "\n");
			}
	    }
	    /**
	     * Sort applications
	     */
	    Collections.sort(apps, new SortByApplicationName());
	    
		// The result value goes unused; the filled list is the real output.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(final Integer result) {
		
		Button clearButton = (Button) context.findViewById(R.id.ButtonClearSelection);
		

    	/**
    	 * Try setting application adapter list
    	 * 
    	 */
    	 AdapterApplicationList adapter;
    	 try {
    		 // The adapter gets the same list object that SetAppList stores, so the two share
    		 // selection flags.
    		 adapter = new AdapterApplicationList(context,R.layout.application_row,apps,clearButton);
    		 context.setListAdapter(adapter);
    		 pd.dismiss();	 
    		 context.SetAppList(apps);
    		 // Runs after every scan that succeeds, refreshes included; the welcome screen opens
    		 // only while the current version's flag is unset.
    		 context.ShowWelcome();
    		 
    	 }
    	 catch (Exception e) {
	    	StackTraceElement[] trace = e.getStackTrace();
	    	StringBuilder t = new StringBuilder();
	    	for (int counter = 0; counter < trace.length; counter++) {
	    		t.append(trace[counter].toString() + "\n");
	    	}
	    	context.SetError(e.toString() + "\n\n" + t.toString() + "\n");
    	 }
    	 
			/**
			 * Offer to email an error report if any errors were collected
			 */
		     if ((context.GetError().isEmpty() == false) && (context.GetError().size() > 0)) {
		     	  
		    	// Errors build up in the activity across scans, so after one failure this prompt
		    	// appears again on later scans.
		    	new AlertDialog.Builder(context)
		       .setTitle("Version Check")
		       .setPositiveButton("YES", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton) {
		        	try {
					    StringBuilder sb = new StringBuilder();


					    sb.append("PRESS SEND TO EMAIL REPORT - THANK YOU\n\n");
					    // The report lists every stored error entry, and each one already carries
					    // its stack trace.
					    ArrayList<String> errorList = context.GetError();
					    for (int x = 0; x < errorList.size(); x++) {
					    	sb.append(errorList.get(x) + "\n");
					    }
					    
					    Intent sendIntent = new Intent(Intent.ACTION_SEND);
					    sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
					    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"error.reports@mail.example"});
					    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Dragon - Error Report");
					    sendIntent.setType("text/plain");
					    context.startActivity(Intent.createChooser(sendIntent, "Email Listing"));
					    
					    
			        }
			        catch (Exception e) {}
		           }
		       })		     
		       .setNegativeButton("NO", null)
		       .setMessage("Errors were trapped indexing your apps, send error report to developer?")
		       .show();
		     }
	}
}
