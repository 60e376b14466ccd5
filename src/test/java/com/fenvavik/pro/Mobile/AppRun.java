package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import fleet.FleetBackend;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;

/** Runs the app under Robolectric against the backend stand-in in stubs/backend, as a user would. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the backend stand-in serves TLS with the JDK's own provider
@Config(shadows = RecordingWebView.class)
public abstract class AppRun {

    @BeforeClass
    public static void backend() throws Exception {
        FleetBackend.start();
    }

    /** The app keeps its state in static fields; each run starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AllData.active = false;
        Sender.token = null;
        Getter.which = 0;
        Getter.szukana = "";
        WyborPojazdu.szukana = "";
        WyborPojazdu.odswierzanie = false;
        DanePojazdu.sname = null;
        DanePojazdu.sid = "kupka";
        Mapa.zaladowana = false;
        Mapa.blok = false;
        Mapa.grupowanie = false;
        MapaTrasa.zaladowana = false;
        System.clearProperty("fleet.store.version");
    }

    /** Lets the background tasks and the main thread run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** Opens the app from its launcher entry, as the home screen does. */
    static MainActivity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    static MainActivity login(String name, String password, boolean remember) throws ClassNotFoundException {
        MainActivity main = launch();
        main.nameTxt.setText(name);
        main.teamTxt.setText(password);
        main.pamietaj.setChecked(remember);
        main.saveBtn.performClick();
        return main;
    }

    /** Waits for the activity that the app starts next and opens it. */
    static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertNotNull(intent);
        if (!intent.getComponent().getClassName().equals(type.getName())) fail("started " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in as a user who has accepted the consent form and opens the main screen. */
    static AllData openList() throws Exception {
        login("jan", "tajne1", false);
        return opened(AllData.class);
    }

    static ListView list() {
        return WyborPojazdu.mListView;
    }
}
