/*
 * Robolectric tests that drive the main activity through Launch. Each test has Notes and Maps
 * installed by installApps, starts the launcher activity and waits for indexing to finish. It then
 * checks the list rows, selecting apps by ticking their icons, the email and clipboard listings,
 * re-indexing, or the error report dialog. The packages field is the shadow package manager,
 * shared by setup and by the tests that change or remove installed packages. Tests that re-index
 * keep the old adapter so Launch.awaitIndex can tell when a new one has replaced it.
 */
package com.dalledor.appdragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	/**
	 * Prefix of each link in a listing; in the expected texts every app adds its label, its
	 * version in brackets, this prefix plus its package name, and a blank line.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=";
	/**
	 * Expected listing block for Notes alone, reused by the email and clipboard tests.
	 */
	private static final String NOTES = "Notes (1.4.2)\n" + STORE + "org.example.notes\n\n";

	/**
	 * A distinct drawable object, so tests can check by identity that a row shows this exact icon
	 * and gets it back after unticking.
	 */
	private final Drawable notesIcon = new ColorDrawable(0xff1565c0);
	private ShadowPackageManager packages;

	/**
	 * Runs before every test, so each one starts with Notes and Maps installed besides the app
	 * itself.
	 */
	@Before
	public void installApps() {
		Launch.install("org.example.notes", "Notes", "1.4.2");
		Launch.install("org.example.maps", "Maps", "10.0.1");
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Only Notes gets an icon set; the row tests look at position 2, where Notes sorts.
		packages.setApplicationIcon("org.example.notes", notesIcon);
	}

	/**
	 * Reads the adapter's item at a position and casts it to the model type the list holds.
	 */
	private static ApplicationInformation app(ActivityMain main, int position) {
		return (ApplicationInformation) main.getListAdapter().getItem(position);
	}

	/**
	 * Uses getChildAt, so it reads the laid-out row the user sees rather than a row newly built by
	 * the adapter.
	 */
	private static ImageView icon(ActivityMain main, int position) {
		return (ImageView) main.getListView().getChildAt(position).findViewById(R.id.ImageViewIcon);
	}

	/** Lists an app whose package is no longer found, so indexing it traps an error. */
	private void breakOneApp() {
		// The package info stays registered under its own name while its applicationInfo points at
		// a package that is not installed, so a lookup through it fails with the
		// NameNotFoundException that the error report test expects.
		Launch.install("org.example.gone", "Gone", "1.0");
		packages.getInternalMutablePackageInfo("org.example.gone").applicationInfo.packageName = "org.example.uninstalled";
	}

	private static void click(View view) {
		view.performClick();
		// Clicks can post work to the main looper; idling it for a second lets that work run
		// before the test asserts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void launchShowsTitlesProgressAndSortedRows() throws Exception {
		ActivityMain main = Launch.start();
		assertEquals("App Dragon 2.0", main.getSupportActionBar().getTitle());
		assertEquals("Rarrww!!", main.getSupportActionBar().getSubtitle());
		// The progress dialog is the first dialog shown; Launch.start has already waited for
		// indexing, so by now it must be closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Indexing Applications", shadowOf(progress).getMessage());
		assertFalse(shadowOf(progress).isCancelable());
		assertFalse(progress.isShowing());
		// Three rows: the app itself plus the two installed in setup, sorted by label, so
		// "Installed apps listing" comes before Maps and Notes.
		assertEquals(3, main.getListAdapter().getCount());
		assertEquals("Installed apps listing | com.dalledor.appdragon | 2.0", Launch.row(main, 0));
		assertEquals("Maps | org.example.maps | 10.0.", Launch.row(main, 1));
		assertEquals("Notes | org.example.notes | 1.4.2", Launch.row(main, 2));
		assertSame(notesIcon, icon(main, 2).getDrawable());
	}

	@Test
	public void listLeavesOutSystemAppsAndShowsNoMissingVersion() throws Exception {
		Launch.install("org.example.clock", "Clock", null);
		Launch.install("org.example.system", "System", "1.0");
		// Flagging the package as a system app keeps it out of the list, so the four rows are the
		// app itself, Clock, Maps and Notes, with Clock sorting first.
		packages.getInternalMutablePackageInfo("org.example.system").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		ActivityMain main = Launch.start();
		assertEquals(4, main.getListAdapter().getCount());
		// Clock was installed with a null versionName, so its version text is empty.
		assertEquals("Clock | org.example.clock | ", Launch.row(main, 0));
	}

	@Test
	public void tickingAnIconSelectsTheAppAndOpensClearButton() throws Exception {
		ActivityMain main = Launch.start();
		View clear = main.findViewById(R.id.ButtonClearSelection);
		// A tap toggles selection: once ticked, the icon becomes the accept drawable and the clear
		// button appears; a second tap brings back the app icon and hides the button.
		click(icon(main, 2));
		assertTrue(app(main, 2).getSelected());
		assertEquals(R.drawable.ic_action_accept, shadowOf(icon(main, 2).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, clear.getVisibility());
		click(icon(main, 2));
		assertFalse(app(main, 2).getSelected());
		assertSame(notesIcon, icon(main, 2).getDrawable());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void clearSelectionUnticksEveryAppAndHidesItself() throws Exception {
		ActivityMain main = Launch.start();
		View clear = main.findViewById(R.id.ButtonClearSelection);
		click(icon(main, 1));
		click(icon(main, 2));
		// One click on the clear button resets both ticked rows, not only the last one.
		click(clear);
		assertFalse(app(main, 1).getSelected());
		assertFalse(app(main, 2).getSelected());
		assertSame(notesIcon, icon(main, 2).getDrawable());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void emailSendsListingOfAllAppsWhenNoneIsTicked() throws Exception {
		ActivityMain main = Launch.start();
		// With nothing ticked, the Email item lists every row in list order, wrapped in a chooser
		// whose inner intent carries the message.
		assertTrue(shadowOf(main).clickMenuItem(R.id.Email));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Email Listing", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertEquals("App Dragon - File Listing", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Installed apps listing (2.0)\n" + STORE + "com.dalledor.appdragon\n\n"
				+ "Maps (10.0.1)\n" + STORE + "org.example.maps\n\n" + NOTES, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void clipboardGetsListingOfTickedAppsOnly() throws Exception {
		ActivityMain main = Launch.start();
		// Selecting through the model rather than a click still counts, so only Notes is copied.
		app(main, 2).setSelected(true);
		assertTrue(shadowOf(main).clickMenuItem(R.id.Clipboard));
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(NOTES, clipboard.getText().toString());
		assertEquals("Application listing copied to clipboard.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshEmptiesTheListAndIndexesAgain() throws Exception {
		ActivityMain main = Launch.start();
		ListAdapter first = main.getListAdapter();
		Launch.install("org.example.atlas", "Atlas", "3.1");
		// Refresh empties the current adapter at once, before the new indexing ends; awaitIndex
		// then waits until a different adapter is set.
		shadowOf(main).clickMenuItem(R.id.Refresh);
		assertEquals(0, first.getCount());
		assertEquals(0, main.getListView().getCount());
		Launch.awaitIndex(main, first);
		assertEquals(4, main.getListAdapter().getCount());
		// Atlas, installed after the first index, shows up only after re-indexing and sorts first.
		assertEquals("Atlas | org.example.atlas | 3.1", Launch.row(main, 0));
	}

	@Test
	public void returningFromAnActivityIndexesAgain() throws Exception {
		ActivityMain main = Launch.start();
		ListAdapter first = main.getListAdapter();
		Launch.install("org.example.atlas", "Atlas", "3.1");
		// Any activity result, here request code 0 with no data, starts a fresh index.
		shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, null);
		Launch.awaitIndex(main, first);
		assertEquals("Atlas | org.example.atlas | 3.1", Launch.row(main, 0));
	}

	@Test
	public void errorReportIsSentOnYes() throws Exception {
		breakOneApp();
		ActivityMain main = Launch.start();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errors were trapped indexing your apps, send error report to developer?", shadowOf(report).getMessage());
		// Choosing yes sends a plain-text report whose body starts with a fixed header followed by
		// the trapped exception's class name.
		click(report.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("error.reports@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("App Dragon - Error Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("PRESS SEND TO EMAIL REPORT - THANK YOU\n\nandroid.content.pm.PackageManager$NameNotFoundException"));
	}

	@Test
	public void errorsFromAnEarlierIndexingStayInLaterReports() throws Exception {
		breakOneApp();
		ActivityMain main = Launch.start();
		ListAdapter shown = main.getListAdapter();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Declining closes the dialog without sending anything.
		click(first.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(first.isShowing());
		// The broken package is removed before the refresh, yet a new dialog still shows the first
		// one's message, so the trapped errors outlive the earlier indexing.
		packages.removePackage("org.example.gone");
		shadowOf(main).clickMenuItem(R.id.Refresh);
		Launch.awaitIndex(main, shown);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		assertEquals(shadowOf(first).getMessage(), shadowOf(second).getMessage());
	}
}
