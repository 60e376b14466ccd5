/*
 * Checks that the chosen refresh interval and the swap option are saved and then used. It opens
 * the settings from the vehicle list, picks the second spinner entry and ticks the swap checkbox,
 * and reads both values back from their SharedPreferences files. It then moves the main looper's
 * clock forward to show that the list is rebuilt after 20 seconds but not after 19. Last, it
 * checks that a newly built settings screen restores the saved values.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppRun {

    @Test
    public void chosenIntervalAndNameSwapAreSavedAndUsed() throws Exception {
        AllData allData = openList();
        allData.findViewById(R.id.ustawienia).performClick();
        Ustawienia settings = opened(Ustawienia.class);
        // Runs the tasks posted while the settings opened, so the check below sees any preference
        // they write.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences interval = RuntimeEnvironment.getApplication().getSharedPreferences("odswierzanie", Context.MODE_PRIVATE);
        // The "60" default means an absent key and a stored "60" both pass, so opening must not
        // write anything else.
        assertEquals("opening the settings keeps the interval", "60", interval.getString("czestotliwosc", "60"));

        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        ((CheckBox) settings.findViewById(R.id.zamienRejestracje)).performClick();
        // The spinner calls its selection listener from a posted message, so the looper must run
        // before "20" can be stored.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty default makes a missing key fail here instead of matching.
        assertEquals("20", interval.getString("czestotliwosc", ""));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("zamianaRejestracji", Context.MODE_PRIVATE).getBoolean("zamieniaj", false));

        // The list now refreshes every 20 seconds and names the vehicles by their drivers.
        Object before = list().getAdapter();
        // The clock is moved one second short of the new interval, so the adapter must still be
        // the same object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertSame(before, list().getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one remaining second makes the refresh due; waitFor allows for the new adapter
        // arriving after the timer fires.
        waitFor(() -> list().getAdapter() != before);
        assertArrayEquals(new String[]{"Kowalski Jan", "Nowak Anna", "Wiśniewski Piotr", "Zielińska Ewa"}, VehicleListTest.names());
        // With the swap on, the owner text of the first vehicle carries the registration in
        // parentheses, followed by a trailing space.
        assertEquals("Trans-Pol (WX 12345) ", Getter.wyslijAuta()[0].getOwner());

        // Opened again, the settings show what was saved.
        Ustawienia again = org.robolectric.Robolectric.buildActivity(Ustawienia.class).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) again.findViewById(R.id.zamienRejestracje)).isChecked());
    }
}
