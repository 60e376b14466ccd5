/*
 * Checks login end to end through the shared preferences file that Sender writes. A correct login
 * stores the token, remembers the credentials and reaches the list. Saved credentials log in at
 * launch with no tap, and logging in again unticked wipes them. A wrong password shows a message,
 * stores nothing and opens no screen.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppRun {

    /**
     * Same preferences file that Sender writes the credentials to.
     */
    static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("logowanie", Context.MODE_PRIVATE);
    }

    @Test
    public void loginKeepsTokenRemembersCredentialsAndReachesTheList() throws Exception {
        MainActivity main = login("jan", "tajne1", true);
        assertTrue(main.saveBtn.isShown() && main.pamietaj.isShown());
        opened(AllData.class);

        assertNotNull(Sender.getToken());
        assertEquals("jan", saved().getString("name", ""));
        assertEquals("tajne1", saved().getString("team", ""));
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void savedCredentialsLogInWithoutATap() throws Exception {
        // With credentials already stored, launching the app alone starts the login.
        saved().edit().putString("name", "jan").putString("team", "tajne1").apply();
        MainActivity main = launch();

        assertEquals("jan", main.nameTxt.getText().toString());
        assertEquals("tajne1", main.teamTxt.getText().toString());
        assertTrue(main.pamietaj.isChecked());
        opened(AllData.class);
        assertNotNull(Sender.getToken());

        // Logging in again with the box unticked forgets the saved credentials.
        main.pamietaj.setChecked(false);
        main.saveBtn.performClick();
        // The second login runs in the background, so the test waits until the name has been
        // cleared.
        waitFor(() -> saved().getString("name", "x").isEmpty());
        assertEquals("", saved().getString("team", "x"));
    }

    @Test
    public void wrongPasswordShowsMessageAndStaysOnLogin() throws Exception {
        login("jan", "zle", true);
        // A failed login ends asynchronously, and the toast marks that end.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Nie udało się zalogować, sprawdź login i hasło", ShadowToast.getTextOfLatestToast());
        assertNull(Sender.getToken());
        // No started activity means the app stayed on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", saved().getString("name", ""));
    }
}
