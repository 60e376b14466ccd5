/*
 * Runs the post-login screen and keeps all of its state in static fields, so fragments and
 * background tasks can reach it without holding the activity. onCreate sets up the four-tab pager
 * and shows both map progress dialogs, which the map code later dismisses. It then reads the
 * stored refresh interval, starts the self-reposting refresh that calls pobierz, and launches the
 * version check. Every static helper relies on c, so onCreate must run before any of them.
 * onDestroy stops the refresh loop and clears active.
 */
package com.fenvavik.pro.Mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The main screen after login: tabs with the vehicle list, the live map, the route map and the
 * vehicle's data. It refreshes the vehicles every few seconds and checks for a newer version.
 */
public class AllData extends AppCompatActivity {
    /**
     * Set in onCreate and used by every static helper for dialogs and tasks, so it points at the
     * most recently created instance.
     */
    static Context c;
    static boolean active = false;
    static int offset = 0;                       //przesunięcie początku dnia w godzinach
    static TabLayout tabLayout;
    static List<Pojazd> LPojazdy;
    static Pojazd[] Pojazdy;
    static String idWybranego;
    static MyCustomProgressDialog pdMapa, pdMapaTrasa;
    static int sekundy = 60;
    static Handler handler;
    /**
     * Each run fetches with no dialog and then reposts itself, which keeps one run pending until
     * onDestroy removes it; with sekundy 60 the next run comes 60000 ms later.
     */
    static Runnable odswierzanie = new Runnable() {
        @Override
        public void run() {
            pobierz(null);
            handler.postDelayed(this, sekundy * 1000);
        }
    };

    public static boolean getActive() {
        return active;
    }

    public static TabLayout getTab() {
        return tabLayout;
    }

    public static void setLPojazdy(List<Pojazd> LPojazdyNowe) {
        LPojazdy = LPojazdyNowe;
    }

    public static void setPojazdy(Pojazd[] PojazdyNowe) {
        Pojazdy = PojazdyNowe;
    }

    public static void setIdWybranego(String id) {
        idWybranego = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_data);
        c = this;
        active = true;
        handler = new Handler();

        NonSwipeableViewPager pager = findViewById(R.id.pager);
        // With four pages and a limit of 3, every page stays within reach of any other, so
        // switching tabs never drops a fragment.
        pager.setOffscreenPageLimit(3);          //wszystkie zakładki istnieją od początku
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0: return new WyborPojazdu();
                    case 1: return new Mapa();
                    case 2: return new MapaTrasa();
                    // Index 3, the last of the four pages, falls through to default.
                    default: return new DanePojazdu();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int i) {
                return new String[]{"Lista", "Mapa", "Trasa", "Dane"}[i];
            }
        });
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        findViewById(R.id.ustawienia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AllData.this, Ustawienia.class));
            }
        });

        // Both dialogs go up before their map pages load, and UkryjProgressMapa and
        // UkryjProgressMapaTrasa take them down.
        pdMapaTrasa = pokazProgress("Ładowanie trasy");
        pdMapa = pokazProgress("Ładowanie mapy");

        // This must come after the handler is created above, because setSekundy posts to it; a
        // stored "30" gives a 30 second refresh.
        setSekundy(Integer.parseInt(getSharedPreferences("odswierzanie", MODE_PRIVATE).getString("czestotliwosc", "60")));

        GetVersionCode sprawdzWersje = new GetVersionCode();
        try {
            // GetVersionCode compares against versionName; if NameNotFoundException is thrown, no
            // current version is set but the check still runs.
            sprawdzWersje.setCurrentVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sprawdzWersje.setContext(this);
        sprawdzWersje.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop so fetching does not go on after the screen is gone.
        handler.removeCallbacks(odswierzanie);
        active = false;
        super.onDestroy();
    }

    static MyCustomProgressDialog pokazProgress(String tekst) {
        MyCustomProgressDialog pd = new MyCustomProgressDialog(c, tekst);
        // The dialog cannot be cancelled, so it stays until code dismisses it.
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    // Pobiera pojazdy ponownie; z tekstem pokazuje okno postępu do końca pobierania.
    static void pobierz(String tekst) {
        // A null text means a quiet refresh, which is what the timer uses.
        if (tekst != null) {
            Getter.setPd(pokazProgress(tekst));
        }
        Getter.setContext(c);
        new Getter().execute();
    }

    public static void szukajSlowo(View v) {
        Getter.setSzukana(WyborPojazdu.getSzukana());
        pobierz("Wyszukiwanie");
    }

    public static void odswierzListe() {
        Mapa.setGrupowanie(true);
        pobierz("Filtrowanie pojazdów");
    }

    /**
     * Removing first leaves a single pending refresh and restarts the delay from now, so 15 gives
     * the next fetch in 15000 ms; the live map's timer gets the same value.
     */
    public static void setSekundy(int s) {
        sekundy = s;
        handler.removeCallbacks(odswierzanie);
        handler.postDelayed(odswierzanie, sekundy * 1000);
        Mapa.ustawTimer(s);
    }

    public static void UkryjProgressMapa() {
        // The null and isShowing checks make repeated calls harmless.
        if (pdMapa != null && pdMapa.isShowing()) pdMapa.dismiss();
    }

    public static void UkryjProgressMapaTrasa() {
        if (pdMapaTrasa != null && pdMapaTrasa.isShowing()) pdMapaTrasa.dismiss();
    }

    public static void hideKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        // getCurrentFocus returns null when nothing has focus, and the new View keeps the next
        // lines from dereferencing null.
        if (v == null) v = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Okno wyboru zakresu dat trasy; używa tylko pól statycznych, bo JavaScriptInterface tworzy AllData przez new.
    public void Stworzwidok(View v) {
        final View widok = LayoutInflater.from(c).inflate(R.layout.wybor_daty, null);
        new AlertDialog.Builder(c)
                .setTitle("Wybierz zakres dat")
                .setView(widok)
                .setPositiveButton("Pokaż trasę", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker od = widok.findViewById(R.id.dataOd);
                        DatePicker doDnia = widok.findViewById(R.id.dataDo);
                        // DatePicker months run from 0 to 11 and DateTime months from 1 to 12,
                        // hence the +1; picking 1 to 3 December gives 00:00 on the 1st to 23:59 on
                        // the 3rd.
                        MapaTrasa.setSkrypt(new DateTime(od.getYear(), od.getMonth() + 1, od.getDayOfMonth(), 0, 0),
                                new DateTime(doDnia.getYear(), doDnia.getMonth() + 1, doDnia.getDayOfMonth(), 23, 59));
                    }
                })
                .setNegativeButton("Anuluj", null)
                .show();
    }

    public static void PokazDialog() {
        new AlertDialog.Builder(c)
                .setTitle("Aktualizacja")
                .setMessage("Dostępna jest nowa wersja aplikacji")
                .setPositiveButton("POBIERZ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package name through a view
                        // intent.
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + c.getPackageName())));
                    }
                })
                .show();
    }
}
