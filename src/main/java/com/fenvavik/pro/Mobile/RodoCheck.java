/*
 * On start, asks the fleet server for the consent status of the current token. If the status is
 * "null", it shows a consent form dialog; otherwise it shows a progress dialog and loads the
 * vehicle list through Getter. The form's accept button checks the fields and hands them to
 * RodoSend, which sends them and then starts Getter itself. The decline button blanks the stored
 * login name and team. setContext must be called before execute, because the dialog, the toasts
 * and the follow-up tasks all use that shared static context.
 */
package com.fenvavik.pro.Mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RodoCheck extends AsyncTask<String, Void, Void> {
    /**
     * Static context shared by the dialog, toasts and activity starts; it is passed on to RodoSend
     * and Getter.
     */
    static Context c;
    /**
     * Created in onPostExecute and handed to RodoSend or Getter; RodoSend dismisses it when its
     * request ends.
     */
    static MyCustomProgressDialog pd;
    /**
     * Written on the background thread and read in onPostExecute; if the request or parsing
     * throws, it stays false, so a failed check leads to the vehicle list rather than the form.
     */
    Boolean displayRodo = false;

    public static void setContext(Context context) {
        c = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AllData.getActive();
    }

    @Override
    protected Void doInBackground(String... strings) {
        // The token from Sender is concatenated into the query string without encoding.
        String address = "https://fleet.example:8080/v1/check-rodo?access_token=" + Sender.getToken() + "&typ=1";

        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            StringBuffer buffer = new StringBuffer();
            // Lines are joined without separators, which the JSON parser tolerates.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            JSONObject jsonRootObject = new JSONObject(buffer.toString());

            jsonRootObject.getString("status_rodo");
            // The form is shown only for a status of "null"; getString also returns that text for
            // a JSON null. A missing key throws JSONException and leaves the flag false.
            if ("null".equals(jsonRootObject.getString("status_rodo"))) {
                displayRodo = true;
            } else {
                displayRodo = false;
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (displayRodo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            // Inflated with a null parent because the AlertDialog supplies the container.
            View customView = LayoutInflater.from(c).inflate(R.layout.rodo_dialog, null);
            TextView informacjaTekst = customView.findViewById(R.id.informacjaTekst);
            // Lets the long information and consent texts scroll inside their own TextViews.
            informacjaTekst.setMovementMethod(new ScrollingMovementMethod());
            TextView rodoTekst = customView.findViewById(R.id.rodoTekst);
            rodoTekst.setMovementMethod(new ScrollingMovementMethod());
            final EditText imie = customView.findViewById(R.id.imie);
            final EditText nazwisko = customView.findViewById(R.id.nazwisko);
            final EditText nrtele = customView.findViewById(R.id.nrtele);
            final EditText email = customView.findViewById(R.id.email);
            final EditText firma = customView.findViewById(R.id.firma);
            final Button akceptuje = customView.findViewById(R.id.akceptuje);
            final Button pobierz = customView.findViewById(R.id.pobierz);
            final Button nie_akceptuje = customView.findViewById(R.id.nieAkceptuje);

            akceptuje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!imie.getText().toString().isEmpty() && !nazwisko.getText().toString().isEmpty() && !nrtele.getText().toString().isEmpty() && !firma.getText().toString().isEmpty() && !email.getText().toString().isEmpty() && isEmailValid(email.getText())) {
                        // Non-cancelable, so it stays on screen until RodoSend's onPostExecute
                        // dismisses it.
                        pd = new MyCustomProgressDialog(c, "Wysyłam");
                        pd.setCancelable(false);
                        pd.show();
                        RodoSend doRodo = new RodoSend();
                        // The static setters must run before execute, because RodoSend reads these
                        // values in its background and post-execute steps.
                        RodoSend.setContext(c);
                        RodoSend.setPd(pd);
                        RodoSend.setData(imie.getText().toString(), nazwisko.getText().toString(), nrtele.getText().toString(), firma.getText().toString(), email.getText().toString());
                        doRodo.execute();

                    } else{
                        Toast.makeText(c, "Wypełnij wszystkie pola poprawnymi danymi", Toast.LENGTH_LONG).show();
                    }

                }
            });

            pobierz.setOnClickListener(new View.OnClickListener() { //otwiera regulamin w zewnętrznej aplikacji
                @Override
                public void onClick(View view) {
                    // Opens the terms PDF in an external app through ACTION_VIEW.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fleet.example/files/20180705%20REGULAMIN%20%20RODO.pdf"));
                    c.startActivity(browserIntent);
                }
            });

            nie_akceptuje.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(c, "Korzystanie z aplikacji nie jest możliwe bez zaakceptowania nowych warunków", Toast.LENGTH_LONG).show();
                    // Declining only clears name and team in the "logowanie" preferences; the
                    // dialog has no dismiss call, so it stays open.
                    SharedPreferences preferences = c.getSharedPreferences(
                            "logowanie", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();

                    edit.putString("name", "");
                    edit.putString("team","");
                    edit.apply();
                }
            });

            builder.setView(customView);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Reached when consent is recorded or the check failed: shows progress and loads
            // vehicles, passing Getter the context and this dialog.
            pd = new MyCustomProgressDialog(c, "Pobieranie listy pojazdów");
            pd.setCancelable(false);
            pd.show();
            Getter getPojazdy = new Getter();
            Getter.setContext(c);
            Getter.setPd(pd);
            getPojazdy.execute();
        }

    }

    /**
     * Uses matches() rather than find(), so the whole text must be an address and surrounding text
     * fails.
     */
    boolean isEmailValid(CharSequence email) {         //walidacja adresu e-mail
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
