/*
 * A settings screen with two options, both stored in SharedPreferences opened through the shared
 * AllData.c context. A checkbox is saved as "zamieniaj" in "zamianaRejestracji". A spinner offers
 * six refresh intervals; each choice stores the seconds and the spinner index in "odswierzanie"
 * and passes the seconds to AllData.setSekundy. The stored index restores the selection the next
 * time the screen opens. The window stays fullscreen and hides the status bar again 5 seconds
 * after it appears.
 */
package com.fenvavik.pro.Mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

public class Ustawienia extends AppCompatActivity {
    /**
     * Replaced each time the status bar becomes visible; each instance posts one delayed re-hide.
     */
    private Handler handler;
    private CheckBox zamienRejestracje;
    String[] OdswierzanieLista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ustawienia);
        // The order must match the switch cases below: indexes 0 to 5 map to 10, 20, 30, 60, 120
        // and 300 seconds.
        OdswierzanieLista = new String[]{"10 sekund","20 sekund","30 sekund","1 minuta","2 minuty","5 minut"};
        final Spinner odswierzanie = findViewById(R.id.spinner);
        zamienRejestracje = findViewById(R.id.zamienRejestracje);

        zamienRejestracje.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Saved on every click, so the checkbox state is stored at once.
                SharedPreferences preferences = AllData.c.getSharedPreferences("zamianaRejestracji",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("zamieniaj", zamienRejestracje.isChecked());
                editor.apply();
            }
        });

        SharedPreferences rejestracje = AllData.c.getSharedPreferences("zamianaRejestracji",MODE_PRIVATE);
        if(rejestracje!=null) {
            // Restores the saved state; the checkbox is unchecked when the key was never written.
            zamienRejestracje.setChecked(rejestracje.getBoolean("zamieniaj",false));
        }
        ArrayAdapter adapter = new ArrayAdapter(Ustawienia.this, android.R.layout.simple_spinner_dropdown_item, OdswierzanieLista);

        odswierzanie.setAdapter(adapter);

        SharedPreferences preferencesOdswierzanie = AllData.c.getSharedPreferences("odswierzanie",MODE_PRIVATE);
        if(preferencesOdswierzanie!=null){                                                                                                                                                 //sprawdzamy czy pobieranie z odswierzanie jest dobre

        // "numer" holds the spinner index as text; for example "4" selects "2 minuty", and an
        // empty value means nothing was saved yet.
        if(!preferencesOdswierzanie.getString("numer","").equals("")) {

            odswierzanie.setSelection(Integer.parseInt(preferencesOdswierzanie.getString("numer","")));
        } else odswierzanie.setSelection(3);   // nic nie zapisano: domyślnie 1 minuta, jak w AllData
        }
        else{
            odswierzanie.setSelection(3);
        }
        // One editor is created here and reused by every later selection.
        final SharedPreferences.Editor editor = preferencesOdswierzanie.edit();
        odswierzanie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // For example i=4 stores czestotliwosc "120" and numer "4", and sets AllData to
                // 120 seconds.
                switch (i) {
                    case 0:         //10 s
                        editor.putString("czestotliwosc","10");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(10);
                        break;
                    case 1:         //20 s
                        editor.putString("czestotliwosc","20");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(20);
                        break;
                    case 2:         //30 s
                        editor.putString("czestotliwosc","30");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(30);
                        break;
                    case 3:         //1min
                        editor.putString("czestotliwosc","60");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(60);
                        break;
                    case 4:         //2 min
                        editor.putString("czestotliwosc","120");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(120);
                        break;
                    case 5:             //5min
                        editor.putString("czestotliwosc","300");
                        editor.putString("numer",String.valueOf(i));
                        AllData.setSekundy(300);

                        break;
                }
                odswierzanie.setSelection(i);
                // apply writes to disk asynchronously, but the AllData value set above takes
                // effect immediately.
                editor.apply();
            }

        @Override
        public void onNothingSelected (AdapterView <?> adapterView){

        }
    });


        final View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // pasek stanu stał się widoczny
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // Runs only when the fullscreen bit is cleared, meaning the status bar
                            // is showing.
                            handler = new Handler();
                            // After 5000 ms the fullscreen flag is set again on the same decor
                            // view.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {                                         //po 5 sekundach ukrywamy pasek
                                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                }
                            }, 5000);
                            }

                    }
                });
}
}
