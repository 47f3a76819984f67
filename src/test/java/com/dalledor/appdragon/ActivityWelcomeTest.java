/*
 * Robolectric tests of the welcome screen that the main activity opens after its first indexing.
 * One builds the welcome activity from the started intent, checks that its four text views share
 * one typeface that is not the default, and checks that dismissing finishes the activity. The
 * other checks that a dismissal stops the screen from opening again until the app's versionCode
 * changes.
 */
package com.dalledor.appdragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

	@Test
	public void welcomeOpensAfterFirstIndexingInAssetFontAndDismissCloses() throws Exception {
		// Launch.start has already waited for indexing, so the next started activity is the one
		// that follows the first index.
		Intent next = shadowOf(Launch.start()).getNextStartedActivity();
		assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
		TextView dismiss = (TextView) welcome.findViewById(R.id.TextViewDismiss);
		Typeface font = dismiss.getTypeface();
		assertNotSame(Typeface.DEFAULT, font);
		for (int id : new int[] {R.id.TextViewWelcomeTop, R.id.TextViewWelcome, R.id.TextViewWelcomeBottom}) {
			assertSame(font, ((TextView) welcome.findViewById(id)).getTypeface());
		}
		dismiss.performClick();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void dismissalHoldsUntilTheVersionCodeChanges() throws Exception {
		// Dismissing a welcome activity built without any intent is enough to stop the next launch
		// from opening it.
		Robolectric.buildActivity(ActivityWelcome.class).setup().get().findViewById(R.id.TextViewDismiss).performClick();
		assertNull(shadowOf(Launch.start()).getNextStartedActivity());
		// Raising the app's own versionCode by one makes the stored dismissal no longer apply, so
		// the welcome screen opens again.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode++;
		Intent next = shadowOf(Launch.start()).getNextStartedActivity();
		assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
	}
}
