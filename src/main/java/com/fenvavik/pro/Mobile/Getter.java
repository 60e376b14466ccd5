/*
 * Loads the tracked-vehicle list in the background, filters it, and publishes it to the list, data
 * and map screens. In onPreExecute it reads the registration-swap preference. doInBackground sends
 * a GET with the token from Sender.getToken(), builds one Pojazd per JSON element, and uses
 * fallback values for missing keys. It keeps the vehicles that pass the static `which` filter and
 * the `szukana` text, sorts them by name, and stores them in the static LPojazdy and Pojazdy.
 * onPostExecute dismisses the dialog and then either reports a failure or hands the results to
 * WyborPojazdu and AllData. setContext must be called before execute(), because both UI-thread
 * callbacks use appContext.
 */
package com.fenvavik.pro.Mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Getter extends AsyncTask<String,Void,Void> {
    /**
     * Used by onPreExecute to read preferences and by onPostExecute to show the toast and start
     * AllData.
     */
    static Context appContext;
    JSONArray auta;
    JSONObject vehicle;
    JSONObject latestRecord;
    JSONObject position;
    JSONObject address;
    JSONObject links;
    JSONObject self;
    String country;
    String city;
    String street;
    String longitude;
    String latitude;
    String satelites;
    String powerVoltage;
    String batteryVoltage;
    int fuelLevel;
    int speed;
    boolean ignitionOn;
    String name;
    String owner;
    String receivingTime;
    String id;
    String dir;
    DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Selects the filter case in doInBackground. The group dialog sets it to 0 to 4, and any other
     * value lets no vehicle into the list.
     */
    static int which;
    /**
     * Both are static so that callers can read the last run's result through WyslijL and
     * wyslijAuta. Each parse assigns new objects instead of clearing these, so a reference taken
     * earlier keeps the old contents.
     */
    static List<Pojazd> LPojazdy = new ArrayList<>();
    static Pojazd[] Pojazdy = new Pojazd[0];
    boolean znaleziona;
    static ProgressDialog pd;
    /**
     * An empty string disables text filtering. pasuje writes the lowercased form back into this
     * field.
     */
    static String szukana = "";
    /**
     * Set when the download or parsing fails; onPostExecute then only dismisses the dialog, shows
     * the retry message and publishes nothing.
     */
    Boolean ponowProbePobraniaPojazdow = false;
    /**
     * When true, the displayed name becomes the driver's "nazwisko imie" and the owner text gets
     * the vehicle's own name appended.
     */
    private Boolean zamieniajRejestracje;


    public static void setWhich(int which) {
        Getter.which = which;
    }
    public static void setSzukana(String szukana) {
        Getter.szukana = szukana;
    }
    public static void setContext(Context c){
        appContext=c;
    }
    static void setPd(MyCustomProgressDialog p){
        pd=p;
    }

    /**
     * Returns the shared static list itself, so a caller that modifies it modifies the published
     * list.
     */
    public static List<Pojazd> WyslijL(){
        return LPojazdy;
    }

    public static Pojazd[] wyslijAuta(){
        return Pojazdy;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        AllData.getActive();

        // The flag defaults to false when the key has never been stored.
        SharedPreferences pref = appContext.getSharedPreferences("zamianaRejestracji", Context.MODE_PRIVATE);
        if (pref != null) {
            zamieniajRejestracje = pref.getBoolean("zamieniaj",false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected Void doInBackground(String... strings) {
        try {
            // The URL is built on every run, so each request uses whatever token Sender holds at
            // that moment.
            String n = "https://maps.fleet.example:8081/v1/tracked-vehicles?access_token=" +Sender.getToken();
            URL url = new URL(n);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            int p = httpURLConnection.getResponseCode();
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line="";
            // Only 200 counts as success. A non-200 code that did not already throw from
            // getInputStream still sets the retry flag and stops before any parsing.
            if(p != HttpURLConnection.HTTP_OK)
            {
                ponowProbePobraniaPojazdow = true;
                return null;
            }

            while((line = bufferedReader.readLine()) != null)
            {
                stringBuffer.append(line);
            }
            bufferedReader.close();

            try {
                auta = new JSONArray(stringBuffer.toString());
                // Collects the raw JSON of each vehicle that passes the filter, in server order.
                // The later sort is applied only to LPojazdy and never to this array.
                JSONArray odpowPowiadomienia = new JSONArray();
                LPojazdy = new ArrayList<>();
                Pojazdy = new Pojazd[0];

                for (int i = 0; i < auta.length(); i++) {
                    Pojazd pojazd = new Pojazd();
                    // Nested objects are stored in fields for the reads below; a missing key
                    // throws before the later ones are assigned, and those stay empty (the
                    // record and the links null), never the previous vehicle's.
                    latestRecord = links = null;
                    position = address = self = new JSONObject();
                    try {
                        vehicle = auta.getJSONObject(i);
                        latestRecord = vehicle.getJSONObject("latestRecord");
                        position = latestRecord.getJSONObject("position");
                        address = position.getJSONObject("address");
                        links = vehicle.getJSONObject("_links");
                        self = links.getJSONObject("self");
                    } catch (JSONException e) {
                    }

                    // With the swap flag set, the name is the driver's surname and first name. If
                    // the driver object or either key is missing, the code falls back to "name",
                    // and if that is missing too, to "Brak Danych".
                    try{
                        if (zamieniajRejestracje) {
                            name= auta.getJSONObject(i).getJSONObject("driver").getString("nazwisko")+ " "+ auta.getJSONObject(i).getJSONObject("driver").getString("imie");
                        }
                        else{
                            name= auta.getJSONObject(i).getString("name");
                        }
                    }
                    catch (JSONException e){
                        try{
                            name= auta.getJSONObject(i).getString("name");
                        }
                        catch (JSONException f){
                            name = "Brak Danych";
                        }
                    }

                    pojazd.setName(name);

                    // With the swap flag set, owner "X" and name "ABC" give "X (ABC) ". If the
                    // vehicle's name is missing, the whole owner becomes "Brak Danych", even when
                    // the owner's name was read.
                    try{
                        owner = auta.getJSONObject(i).getJSONObject("owner").getString("name");
                        if (zamieniajRejestracje) {
                            owner += " (" + auta.getJSONObject(i).getString("name") + ") ";
                        }                    }
                    catch(JSONException e){
                        owner="Brak Danych";
                    }

                    pojazd.setOwner(owner);

                    // The filter switch sits inside this block. So a vehicle without latestRecord
                    // is never added to LPojazdy or to the JSON array, and only its name, owner
                    // and id are filled.
                    if (latestRecord != null) {
                        try {
                            receivingTime = latestRecord.getString("receivingTime");
                            // The timestamp is parsed as UTC with milliseconds and a literal 'Z'.
                            // It is reformatted to minutes in the device's default time zone. If
                            // parsing fails, the raw string is kept.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            try {
                                Date date = sdf.parse(receivingTime);
                                receivingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            receivingTime = "Brak Danych";
                        }
                        pojazd.setReceivingTime(receivingTime);
                        try {
                            // A value of -1 marks a missing speed or fuel level. A missing
                            // ignition counts as off, so that vehicle matches filter 2 and not
                            // filter 1.
                            speed = latestRecord.getInt("speed");
                        } catch (JSONException e) {
                            speed = -1;
                        }
                        pojazd.setSpeed(speed);
                        try {
                            fuelLevel = latestRecord.getInt("fuelLevel");
                        } catch (JSONException e) {
                            fuelLevel = -1;
                        }
                        pojazd.setFuelLevel(fuelLevel);
                        try {
                            ignitionOn = latestRecord.getBoolean("ignitionOn");
                        } catch (JSONException e) {
                            ignitionOn = false;
                        }
                        pojazd.setIgnition(ignitionOn);

                        try {
                            // get(...).toString() turns a numeric or string value into text alike.
                            powerVoltage = latestRecord.get("powerVoltage").toString();
                        } catch (JSONException e) {
                            powerVoltage = "Brak danych";
                        }
                        pojazd.setPowerVoltage(powerVoltage);
                        try {
                            batteryVoltage = latestRecord.get("batteryVoltage").toString();
                        } catch (JSONException e) {
                            batteryVoltage = "Brak danych";
                        }
                        pojazd.setBatteryVoltage(batteryVoltage);
                        try {
                            // When the lookup chain stopped early, position and address are the
                            // empty objects set before the chain. Every read here then falls back
                            // to its placeholder text.
                            satelites = position.get("satellites").toString();
                        } catch (JSONException e) {
                            satelites = "Brak danych";
                        }
                        pojazd.setSatelites(satelites);

                        try {
                            country = address.get("country").toString();
                        } catch (JSONException e) {
                            country = "Brak Danych";
                        }
                        pojazd.setCountry(country);
                        try {
                            city = address.get("city").toString();
                        } catch (JSONException e) {
                            city = "Brak Danych";
                        }
                        pojazd.setCity(city);
                        try {
                            street = address.get("street").toString();
                        } catch (JSONException e) {
                            street = "Brak Danych";
                        }
                        pojazd.setStreet(street);
                        try {
                            longitude = position.get("longitude").toString();
                        } catch (JSONException e) {
                            longitude = "Brak Danych";
                        }

                        pojazd.setLongitude(longitude);
                        try {
                            latitude = position.get("latitude").toString();
                        } catch (JSONException e) {
                            latitude = "Brak Danych";
                        }
                        pojazd.setLatitude(latitude);

                        // Cases 3 and 4 compare the lowercased country with "polska". A missing
                        // country is "Brak Danych", so that vehicle falls under case 4.
                        switch (which) {
                            case 0:
                                // The search runs over city, country, name, owner and street
                                // joined with no separator.
                                if(pasuje(pojazd.getCity()+pojazd.getCountry()+pojazd.getName()+pojazd.getOwner()+pojazd.getStreet())) {
                                    LPojazdy.add(pojazd);
                                    odpowPowiadomienia.put(auta.getJSONObject(i));
                                }
                                break;
                            case 1:
                                if(pojazd.getIgnition() && pasuje(pojazd.getCity()+pojazd.getCountry()+pojazd.getName()+pojazd.getOwner()+pojazd.getStreet())) {
                                    LPojazdy.add(pojazd);
                                    odpowPowiadomienia.put(auta.getJSONObject(i));
                                }
                                break;
                            case 2:
                                if(!pojazd.getIgnition() && pasuje(pojazd.getCity()+pojazd.getCountry()+pojazd.getName()+pojazd.getOwner()+pojazd.getStreet())) {
                                    LPojazdy.add(pojazd);
                                    odpowPowiadomienia.put(auta.getJSONObject(i));
                                }
                                break;
                            case 3:
                                if(pojazd.getCountry().toLowerCase().equals("polska") && pasuje(pojazd.getCity()+pojazd.getCountry()+pojazd.getName()+pojazd.getOwner()+pojazd.getStreet())) {
                                    LPojazdy.add(pojazd);
                                    odpowPowiadomienia.put(auta.getJSONObject(i));
                                }
                                break;
                            case 4:
                                if(!pojazd.getCountry().toLowerCase().equals("polska") && pasuje(pojazd.getCity()+pojazd.getCountry()+pojazd.getName()+pojazd.getOwner()+pojazd.getStreet())) {
                                    LPojazdy.add(pojazd);
                                    odpowPowiadomienia.put(auta.getJSONObject(i));
                                }
                                break;
                        }
                    }

                    // The id is the last path segment of self.href, so an href ending in "/42"
                    // gives "42". split drops trailing empty pieces, so "/42/" also gives "42". If
                    // self is missing, the id is "0". The vehicle may already be in LPojazdy, but
                    // it is the same object, so the id set here still shows there.
                    if(links!=null) {
                        try {
                            String[] splits = self.getString("href").split("/");
                            id=splits[splits.length-1];
                        }
                        catch (JSONException e) {
                            id="0";
                        }
                        pojazd.setId(id);
                    }
                }

                // Sorts by name without regard to case. Names with the "Brak Danych" fallback sort
                // among the others.
                Collections.sort(LPojazdy, new Comparator<Pojazd>() {
                    @Override
                    public int compare(Pojazd p1, Pojazd p2) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    }
                });

                // The array is sized to the list, so toArray fills this array instead of
                // allocating another.
                Pojazdy = new Pojazd[LPojazdy.size()];
                Pojazdy = LPojazdy.toArray(Pojazdy);
                // Mapa receives the filtered vehicles as a JSON string.
                Mapa.setOdswierzanieLista(odpowPowiadomienia.toString());
            } catch (JSONException i) {
                // A malformed or non-array body ends up here. onPostExecute then publishes
                // nothing, whatever the static fields currently hold.
                ponowProbePobraniaPojazdow=true;
                i.printStackTrace();
            }
        }
        catch (ProtocolException e) {
            e.printStackTrace();
            ponowProbePobraniaPojazdow=true;
        } catch (IOException e) {
            // An HTTP error status throws here too, from getInputStream.
            e.printStackTrace();
            ponowProbePobraniaPojazdow=true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void voids){
        // The dialog is optional. It is dismissed only if it was set and is still shown.
        if (pd!=null && pd.isShowing()){
            pd.dismiss();
        }

        // On failure the method only shows the toast. No list is published and no screen is
        // started.
        if(ponowProbePobraniaPojazdow) {
            Toast.makeText(appContext,"Nie udało się pobrać listy samochodów, ponawiam próbę...", Toast.LENGTH_LONG).show();
            return;
        }

        // The same list and array objects go to both WyborPojazdu and AllData.
        WyborPojazdu.setLPojazdy(LPojazdy);
        WyborPojazdu.setPojazdy(Pojazdy,AllData.getActive());
        AllData.setLPojazdy(LPojazdy);
        AllData.setPojazdy(Pojazdy);

        // If AllData is already active, its list is refreshed in place and the vehicle named by
        // DanePojazdu.getSname() is selected again. Otherwise the AllData activity is started from
        // appContext.
        if (AllData.getActive()) {
            WyborPojazdu.ustaw(Pojazdy, LPojazdy);
            WyborPojazdu.kliknijPojazd(DanePojazdu.getSname());
            Mapa.odswierzPojazdy();
        }
        else {
            Intent i = new Intent(appContext, AllData.class);
            appContext.startActivity(i);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private String getDate(String inputDate) {
        // convert input date Strting to desired format
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = parser.parse(inputDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getDefault());
            String dateStr = formatter.format(date);
            return dateStr;
        } catch (Exception e) {
            return "00-00-0000 00:00";
        }
    }

    /**
     * Case-insensitive substring test. With szukana "war", any joined text containing "Warszawa"
     * matches. Because the fields are joined without separators, a match can span the boundary
     * between two fields.
     */
    boolean pasuje(String pojazd) {
        if(szukana.equals("")) return true;
        pojazd = pojazd.toLowerCase();
        szukana = szukana.toLowerCase();
        return pojazd.indexOf(szukana) != -1;
    }

}
