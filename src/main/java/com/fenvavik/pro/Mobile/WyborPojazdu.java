/*
 * A fragment that lists vehicles in a ListView with a search box; its views and list state live in
 * static fields that static methods also use. Tapping an item records its id and fills
 * DanePojazdu. Unless odswierzanie is set, the tap also switches to the third tab and sets a route
 * window for MapaTrasa. kliknijPojazd selects a vehicle by name through the same click path, and
 * ustaw rebuilds the adapter from Getter's current data. onCreateView must have run before
 * kliknijPojazd or wyczyscWyszukiwanie, since they use the static views.
 */
package com.fenvavik.pro.Mobile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class WyborPojazdu extends Fragment {
    /**
     * Set through setPojazdy and used for the first adapter in onCreateView.
     */
    static Pojazd[] Pojazdy;
    static ListView mListView;
    static EditText wyszukiwanie;
    static String szukana = "";
    /**
     * When odswierzanie is true, the next item click only refreshes the details and does not
     * switch tabs; that click resets it to false.
     */
    static boolean odswierzanie, scrollowanie;
    static View view;                                     //widok bieżącego fragmentu
    /**
     * Top offset in pixels of the first visible row, saved on the last user selection and used to
     * restore the scroll position.
     */
    static int savedListTop;
    static List<Pojazd> LPojazdy = new ArrayList<Pojazd>();
    static MyAdapter lista;
    public static String IdWybranego;
    ImageButton sortowanie;
    Toolbar mToolbar;

    public static String getIdWybranego() {
        return IdWybranego;
    }

    public static void setIdWybranego(String idWybranego) {
        IdWybranego = idWybranego;
    }

    static public ListView getmListView() {
        return mListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void setPojazdy(Pojazd[] PojazdyNowe, boolean o) {
        Pojazdy = PojazdyNowe;
        odswierzanie = o;
    }

    public static String getSzukana() {
        return szukana;
    }

    public static void setLPojazdy(List<Pojazd> LPojazdyNowe) {
        LPojazdy = LPojazdyNowe;
    }

    public static void kliknijPojazd(String nazwa){
        // With no name there is nothing to reselect, so the flag is cleared and the next click
        // acts as a user choice.
        if(nazwa==null) {
            WyborPojazdu.odswierzanie = false;   // nic nie jest wybrane, więc następne kliknięcie wybiera pojazd
            return;
        }
        // Lowercases the name and strips quotes; for example "\"ABC 1\"" becomes "abc 1", which is
        // compared with lowercased names.
        nazwa = nazwa.toLowerCase().replaceAll("\"","");
        // Linear scan in which the first row whose name matches wins.
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            if (nazwa.equals(((Pojazd)mListView.getAdapter().getItem(i)).getName().toLowerCase())) {

                // Runs the same onItemClick handler as a tap, so the odswierzanie flag decides
                // whether the tabs switch.
                mListView.performItemClick(
                        mListView.getAdapter().getView(i, null, null),
                        i,
                        mListView.getItemIdAtPosition(i));
                // Places the row two positions above the match at savedListTop; for example i=5
                // puts row 3 there, which leaves the match two rows lower.
                mListView.setSelectionFromTop(i-2,savedListTop);
                Mapa.odblokuj();
                return;
            }

        }

        // No row matched: the flag is cleared and the map is cleared through Mapa.wyczysc.
        WyborPojazdu.odswierzanie = false;
        Mapa.wyczysc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_wybor_pojazdu, container, false);   //ładuje z xml'a działającego z tym kodem
        mListView = view.findViewById(R.id.listview);                                   //listview pojazdów
        lista = new MyAdapter(view.getContext(), Pojazdy, LPojazdy);
        mListView.setAdapter(lista);
        wyszukiwanie = view.findViewById(R.id.wyszukiwanie);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
                Pojazd Poj = (Pojazd) listView.getAdapter().getItem(itemPosition);
                IdWybranego = Poj.getId();
                // Every value passed to DanePojazdu comes from the tapped Pojazd; speed, fuel and
                // ignition are passed as strings.
                DanePojazdu.ustawDane(Poj.getName(), Poj.getOwner(), Poj.getReceivingTime(), Poj.getSpeed().toString(), Poj.getFuelLevel().toString(), Poj.getIgnition().toString(), Poj.getSatelites(), Poj.getPowerVoltage(), Poj.getBatteryVoltage(), Poj.getCountry(), Poj.getCity(), Poj.getStreet(),Poj.getLongitude(), Poj.getLatitude(), Poj.getId());
                if(!odswierzanie){
                    DanePojazdu.usun();
                    TabLayout zakladki = getActivity().findViewById(R.id.tabs);
                    // Index 2 is the third tab.
                    zakladki.getTabAt(2).select();
                    //ustawianie skryptu
                    DateTime teraz = new DateTime();

                    // The route runs from today's midnight, shifted back AllData.offset hours with
                    // minutes zeroed, up to now. For example, at 14:30 with offset 2 the start is
                    // 22:00 the previous day; the seconds are kept from now.
                    MapaTrasa.setSkrypt(teraz.withHourOfDay(0).minusHours(AllData.offset).withMinuteOfHour(0), teraz);
                    AllData.setIdWybranego(Poj.getId());
                    DanePojazdu.odswierz();
                    Mapa.ustawReje();
                    View v = mListView.getChildAt(0);
                    // Saves the first visible row's top offset, or 0 when the list has no
                    // children.
                    savedListTop = (v == null) ? 0 : v.getTop();
                }
                else{
                    // The refresh-driven click is used up, so the flag resets.
                    WyborPojazdu.odswierzanie =false;
                }
                // Rebuilding the adapter resets the scroll position, so the next line restores it.
                ustaw(Pojazdy, LPojazdy);
                mListView.setSelectionFromTop(itemPosition-2,savedListTop);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { //chowa klawiature przy scrollu
                // Any change of scroll state takes focus from the search box and hides the
                // keyboard.
                wyszukiwanie.clearFocus();
                AllData.hideKeyboard(getActivity());
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                scrollowanie = true;
            }
        });

        wyszukiwanie.addTextChangedListener(new TextWatcher() { // zapamiętuje wpisany tekst wyszukiwania
            @Override
            public void afterTextChanged(Editable s) {
                szukana = s.toString();
                // Only emptied text triggers szukajSlowo and hides the keyboard; other text is
                // just stored in szukana.
                if (s.length() == 0) {
                    wyszukiwanie.clearFocus();
                    AllData.hideKeyboard(getActivity());
                    AllData.szukajSlowo(view);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        ustaw(Pojazdy, LPojazdy);


        return view;
    }

    /**
     * Builds a new adapter from Getter.wyslijAuta and Getter.WyslijL. Any exception is swallowed,
     * including the one raised while view is still null before onCreateView, so early calls do
     * nothing.
     */
    public static void ustaw(Pojazd[] pojazdy, @NonNull List<Pojazd> LPojazdy) {
        try {
            mListView = view.findViewById(R.id.listview);
            MyAdapter lista = new MyAdapter(view.getContext(), Getter.wyslijAuta(), Getter.WyslijL());
            mListView.setAdapter(lista);
        } catch (Exception e) {}
    }

    public static void wyczyscWyszukiwanie() {
        // Setting empty text fires afterTextChanged, which also hides the keyboard and calls
        // szukajSlowo.
        wyszukiwanie.setText("");
        szukana = "";
    }
}
