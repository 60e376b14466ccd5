/*
 * Login screen with name and team fields and a remember checkbox. Pressing save runs a Sender task
 * with the token endpoint, the field widgets and the remember flag. On creation, stored
 * credentials in the "logowanie" preferences fill the fields, tick the checkbox and start the same
 * task at once, without a click.
 */
package com.fenvavik.pro.Mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {

    EditText nameTxt;
    EditText posTxt;
    EditText teamTxt;
    Button saveBtn;
    CheckBox pamietaj;
    boolean czyPamieta;

    /**
     * The same endpoint goes to every Sender started from this screen.
     */
    String urlAddress = "https://api.fleet.example:8443/v1/oauth/token";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        //context da nam aktualny kontekst aplikacji
        Context context = getApplicationContext();

        nameTxt = findViewById(R.id.nameEditTxt);
        teamTxt = findViewById(R.id.teamEditTxt);
        saveBtn = findViewById(R.id.saveBtn);
        pamietaj = findViewById(R.id.checkBox);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read at click time, so the box's state when the user presses
                // save is what is passed on.
                czyPamieta = pamietaj.isChecked();
                Sender s = new Sender(MainActivity.this, urlAddress, czyPamieta,nameTxt,posTxt,teamTxt);
                s.execute();
            }
        });

        // Both keys are read with "" as the default, so an absent key counts as empty.
        SharedPreferences logowanie = context.getSharedPreferences("logowanie", MODE_PRIVATE);
        if (logowanie!=null) {
            // The non-short-circuit & evaluates both checks. The auto-login runs when at least one
            // of the stored name or team is non-empty, for example a stored name with an empty
            // team.
            if (!(logowanie.getString("name","").equals("") & logowanie.getString("team","").equals(""))) {
                nameTxt.setText(logowanie.getString("name",""));
                teamTxt.setText(logowanie.getString("team",""));
                pamietaj.setChecked(true);
                czyPamieta = pamietaj.isChecked();
                Sender s = new Sender(MainActivity.this, urlAddress, czyPamieta,nameTxt,posTxt,teamTxt);
                s.execute();
            }
        }
    }
}
