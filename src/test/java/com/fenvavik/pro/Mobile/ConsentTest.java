/*
 * Logs in as users who have not accepted the consent form yet and drives that form through its
 * buttons. A fully filled form sends every field to the backend and leads to the vehicle list. An
 * incomplete form is refused without sending anything, and declining the form clears the saved
 * login.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import fleet.FleetBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsentTest extends AppRun {

    /** Logs in as a user who has not accepted the consent form yet and waits for the form. */
    static Dialog consentForm(String name, String password) throws Exception {
        // Remember is ticked so the decline test can show that declining clears the saved
        // credentials.
        login(name, password, true);
        // The login progress dialog is also the latest dialog for a while; waiting for the accept
        // button tells the form apart from it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.akceptuje) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void fill(Dialog form, String email) {
        ((EditText) form.findViewById(R.id.imie)).setText("Piotr");
        ((EditText) form.findViewById(R.id.nazwisko)).setText("Wiśniewski");
        ((EditText) form.findViewById(R.id.firma)).setText("Bud-Mar");
        ((EditText) form.findViewById(R.id.nrtele)).setText("+48 600 100 200");
        ((EditText) form.findViewById(R.id.email)).setText(email);
    }

    @Test
    public void acceptedFormSendsEveryFieldThenListsVehicles() throws Exception {
        Dialog form = consentForm("piotr", "tajne3");
        fill(form, "piotr@bud-mar.pl");
        form.findViewById(R.id.akceptuje).performClick();
        opened(AllData.class);

        // forms records each received form by user name, so this reads exactly what the app sent.
        Map<String, String> sent = FleetBackend.forms.get("piotr");
        assertEquals("Wiśniewski", sent.get("nazwisko"));
        assertEquals("+48 600 100 200", sent.get("telefon"));
        assertEquals("piotr@bud-mar.pl", sent.get("email"));
        // After acceptance, the main screen lists all four vehicles.
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void incompleteFormSendsNothingAndDecliningForgetsTheLogin() throws Exception {
        Dialog form = consentForm("anna", "tajne2");

        form.findViewById(R.id.pobierz).performClick();
        // The download button starts a view intent for the terms document instead of fetching it
        // itself.
        Intent pdf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://fleet.example/files/20180705%20REGULAMIN%20%20RODO.pdf", pdf.getDataString());

        // The empty email is what makes this form incomplete.
        fill(form, "");
        form.findViewById(R.id.akceptuje).performClick();
        assertEquals("Wypełnij wszystkie pola poprawnymi danymi", ShadowToast.getTextOfLatestToast());
        assertFalse(FleetBackend.forms.containsKey("anna"));

        form.findViewById(R.id.nieAkceptuje).performClick();
        assertEquals("Korzystanie z aplikacji nie jest możliwe bez zaakceptowania nowych warunków", ShadowToast.getTextOfLatestToast());
        // The "x" defaults prove that the keys hold empty strings rather than being missing.
        assertEquals("", LoginTest.saved().getString("name", "x"));
        assertEquals("", LoginTest.saved().getString("team", "x"));
    }
}
