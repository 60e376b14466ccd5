/*
 * Checks the update prompt shown after the list opens. Each test first sets fleet.store.version,
 * the version the store page reports, then opens the list. A newer version must show the prompt,
 * and its positive button must start an ACTION_VIEW intent for the app's store page. The same
 * version, written with an extra ".0", must show nothing. updateDialog finds the prompt among the
 * shown dialogs by its exact message text.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppRun {

    /**
     * Returns the first shown dialog that is still showing and whose message view has exactly this
     * text. It returns null when there is none, so waitFor can poll it.
     */
    static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().equals("Dostępna jest nowa wersja aplikacji")) return d;
        }
        return null;
    }

    @Test
    public void newerVersionInTheStoreOffersTheUpdate() throws Exception {
        System.setProperty("fleet.store.version", "1.10");   // newer than the app's 1.5, though not as a decimal
        openList();
        waitFor(() -> updateDialog() != null);

        ((AlertDialog) updateDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run. getNextStartedActivity then takes the intent off
        // the queue, unlike peek.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvavik.pro.Mobile", store.getDataString());
    }

    @Test
    public void sameVersionInTheStoreShowsNothing() throws Exception {
        // "1.5.0" must count as the same version as the app's 1.5, not as a newer one.
        System.setProperty("fleet.store.version", "1.5.0");
        openList();
        // The check runs on the app's serial background queue: wait until the queue is past it.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this empty task
        // completes only after every earlier queued task has run.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // The 40-second bound makes a stuck queue fail with a TimeoutException instead of hanging
        // the test.
        after.get(40, TimeUnit.SECONDS);
        // Shows any dialog the finished check posted to the main thread before the assertion looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }
}
