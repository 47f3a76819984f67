package com.dalledor.appdragon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part (Robolectric stands in for the phone): installs the apps given as
 * -Dapps="package=label=versionName,...", starts the launcher activity as the home screen would,
 * lets the indexing finish and prints what the screen shows. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Installs a non-system app on the package manager; a null versionName leaves it unset. */
	static void install(String packageName, String label, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts the manifest's launcher activity and waits for its first indexing. */
	static ActivityMain start() throws InterruptedException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		awaitIndex(main, null);
		return main;
	}

	/** Waits until an indexing that began after the given adapter was shown has set its own. */
	static void awaitIndex(ActivityMain main, ListAdapter previous) throws InterruptedException {
		for (int i = 0; i < 500 && main.getListAdapter() == previous; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The texts of one row as the adapter draws it: name, package, version. */
	static String row(ActivityMain main, int position) {
		View row = main.getListAdapter().getView(position, null, main.getListView());
		return ((TextView) row.findViewById(R.id.TextViewAppName)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.TextViewAppNameSpace)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.TextViewAppVersion)).getText();
	}

	@Test
	public void start_app() throws Exception {
		for (String app : System.getProperty("apps", "").split(",")) {
			String[] part = app.split("=", 3);
			if (part.length > 1) {
				install(part[0], part[1], part.length > 2 ? part[2] : null);
			}
		}
		ActivityMain main = start();
		System.out.println("Title: " + main.getSupportActionBar().getTitle());
		System.out.println("Subtitle: " + main.getSupportActionBar().getSubtitle());
		for (int i = 0; i < main.getListAdapter().getCount(); i++) {
			System.out.println("Row " + i + ": " + row(main, i));
		}
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
	}
}
