/*
 * Runs the app from login to the vehicle list and prints what a user would see, asserting nothing.
 * The login and password come from the login and haslo system properties. After the login it waits
 * until either a screen has started or the consent dialog is shown. A new user gets the form
 * filled and accepted. Each row of the list is then printed field by field.
 */
package com.fenvavik.pro.Mobile;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric against the backend stand-in and shows what a user sees:
 * mvn -B -q test -Dtest=StartApp -Dlogin=anna -Dhaslo=tajne2 (users in stubs/backend/fleet-data.txt).
 * Not part of the test run.
 */
public class StartApp extends AppRun {

    static String text(View v, int id) {
        return VehicleListTest.text(v, id);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = login(System.getProperty("login", "jan"), System.getProperty("haslo", "tajne1"), false);
        // replaceAll(".", "*") turns every character except line breaks into a star, so only the
        // length of the team text is shown.
        System.out.println("Logowanie: " + main.nameTxt.getText() + " / " + main.teamTxt.getText().toString().replaceAll(".", "*"));
        ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // && binds tighter than ||, so this waits for a started activity, or for a latest dialog
        // that holds the accept button.
        waitFor(() -> app.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.akceptuje) != null);
        // peekNextStartedActivity does not consume the intent; null here means the consent form
        // came up instead of the next screen.
        if (app.peekNextStartedActivity() == null) {
            Dialog form = ShadowDialog.getLatestDialog();
            System.out.println("Formularz RODO: nowy użytkownik, wypełniam i akceptuję");
            ConsentTest.fill(form, System.getProperty("login", "jan") + "@example.com");
            form.findViewById(R.id.akceptuje).performClick();
        }
        opened(AllData.class);
        System.out.println("Lista pojazdów (" + list().getAdapter().getCount() + "):");
        // Rows are built through VehicleListTest.row, so each one is a freshly inflated view.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = VehicleListTest.row(i);
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.city) + ", " + text(row, R.id.street)
                    + " | " + text(row, R.id.receivingTime) + " | paliwo " + text(row, R.id.fuelLevel) + " | id " + text(row, R.id.id));
        }
    }
}
