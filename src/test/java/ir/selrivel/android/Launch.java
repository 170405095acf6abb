/*
 * Starts the app from its launch intent under Robolectric and prints the action bar title, the
 * last URL the web view loaded and whether the progress bar is shown, without asserting anything
 * about them.
 */
package ir.selrivel.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Robolectric hosts the app, MainActivity is started as the launcher would start it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // setup() takes the activity through create, start and resume, so the printed values are
        // those of a visible activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("web view: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("progress bar showing: " + activity.progressbar.isShown());
    }
}
