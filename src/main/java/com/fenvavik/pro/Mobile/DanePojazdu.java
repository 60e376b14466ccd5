/*
 * A fragment that shows one vehicle's latest readings in text views and draws its fuel and speed
 * history in two line charts. Tapping or pinching either chart keeps the two charts on the same
 * horizontal range and the same selected point. Every view and value is held in a static field,
 * and the static methods write to the views assigned in onCreateView, so they can only run after
 * that method has inflated the layout. ustawDane stores the readings and calls wpiszDane to
 * display them. ustawWykres loads chart data whose x values are indexes into a list of date
 * labels. zaznaczDane and zaznaczNaWykresie select the same x on both charts.
 */
package com.fenvavik.pro.Mobile;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DanePojazdu extends Fragment {
     /**
      * These hold the strings from the most recent ustawDane call, and the getters below return
      * them. Only sid has a starting value; the others are null until ustawDane runs.
      */
     static String sname, sowner, sreceivingTime, sspeed, sfuelLevel, signitionOn, ssatelites, spowerVoltage, sbatteryVoltage, scountry, scity,sstreet,slatitude, slongitude, sid = "kupka";
    /**
     * The date list most recently passed to ustawWykres, for either chart.
     */
    static List<String> daty1;
    /**
     * These are bound in onCreateView. Because they are static, they point at the views of
     * whichever instance was created last.
     */
    static TextView mname, mowner, mreceivingTime, mspeed, mfuelLevel, mignitionOn, msatelites, mpowerVoltage, mbatteryVoltage, mcountry, mcity,mstreet,mlatitude, mlongitude;
    /**
     * Each chart has a Data/Dane pair: the label from the selected point's data and its value with
     * a unit appended.
     */
    static TextView temperaturaData, temperaturaDane, paliwoData, paliwoDane, predkoscData, predkoscDane;
    static LineChart cPaliwo, cPredkosc;
    static View view;


    /**
     * The same pattern is used both to parse and to print the receiving time, so sreceivingTime
     * must have a four-digit year, month, day, hours and minutes. Otherwise parseDateTime throws
     * IllegalArgumentException.
     */
    static DateTimeFormatter dtfOut = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");

    static ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();


    /**
     * dotyk is set to true when a gesture starts on either chart.
     */
    boolean fling=false, dotyk=false;
    int licznik = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_dane_pojazdu, container,false);

        mname = view.findViewById(R.id.name);
        mowner = view.findViewById(R.id.owner);
        mreceivingTime = view.findViewById(R.id.receivingTime);
        mspeed = view.findViewById(R.id.speed);
        mfuelLevel = view.findViewById(R.id.fuelLevel);
        mignitionOn = view.findViewById(R.id.ignitionOn);
        msatelites = view.findViewById(R.id.satelites);
        mpowerVoltage = view.findViewById(R.id.powerVoltage);
        mbatteryVoltage = view.findViewById(R.id.batteryVoltage);
        mcountry = view.findViewById(R.id.country);
        mcity = view.findViewById(R.id.city);
        mstreet = view.findViewById(R.id.street);
        mlongitude = view.findViewById(R.id.longitude);
        mlatitude = view.findViewById(R.id.latitude);

        paliwoData = view.findViewById(R.id.paliwoData);
        paliwoDane = view.findViewById(R.id.paliwoDane);
        predkoscData = view.findViewById(R.id.predkoscData);
        predkoscDane = view.findViewById(R.id.predkoscDane);

        // The axes on both sides are fixed at 0 to 100 for a fuel percentage. Y scaling is turned
        // off, so pinching only zooms along x, and syncCharts copies only the x values.
        cPaliwo = view.findViewById(R.id.paliwo);
        cPaliwo.setNoDataText("Brak danych, pobierz trasę pojazdu aby uzupełnić wykres");
        cPaliwo.setDrawBorders(true);
        cPaliwo.getAxisLeft().setAxisMinimum(0);
        cPaliwo.getAxisRight().setAxisMinimum(0);

        cPaliwo.getAxisLeft().setAxisMaximum(100);
        cPaliwo.getAxisRight().setAxisMaximum(100);

        cPaliwo.setScaleYEnabled(false);
        cPaliwo.getXAxis().setLabelCount(4);
        cPaliwo.getXAxis().setLabelRotationAngle(0);
        // Granularity of 0.3 keeps axis labels at least 0.3 x units apart, and the formatter in
        // ustawWykres truncates each label position to a list index.
        cPaliwo.getXAxis().setGranularity(0.3f);
        cPaliwo.getXAxis().setGranularityEnabled(true);
        cPaliwo.getLegend().setEnabled(false);
        cPaliwo.setDoubleTapToZoomEnabled(false);
        cPaliwo.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The method carries a KITKAT requirement, and this listener declares the same
                // requirement on itself.
                zaznaczDane(h);

            }
            @Override
            public void onNothingSelected() {

            }
        });
        cPaliwo.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                dotyk = true;
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            // Scaling or panning the fuel chart copies its x zoom and offset onto the speed chart.
            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                syncCharts(cPaliwo, cPredkosc);
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                syncCharts(cPaliwo, cPredkosc);
            }
        });


        cPredkosc = view.findViewById(R.id.predkosc);
        cPredkosc.setNoDataText("Brak danych, pobierz trasę pojazdu aby uzupełnić wykres");
        cPredkosc.setDrawBorders(true);
        cPredkosc.getAxisLeft().setAxisMinimum(0);
        cPredkosc.getAxisRight().setAxisMinimum(0);

        // Speed uses a fixed range of 0 to 255 instead of 0 to 100.
        cPredkosc.getAxisLeft().setAxisMaximum(255);
        cPredkosc.getAxisRight().setAxisMaximum(255);

        cPredkosc.setScaleYEnabled(false);
        cPredkosc.getXAxis().setLabelCount(4);
        cPredkosc.getXAxis().setLabelRotationAngle(0);
        cPredkosc.getXAxis().setGranularity(0.3f);
        cPredkosc.getXAxis().setGranularityEnabled(true);
        cPredkosc.getLegend().setEnabled(false);
        cPredkosc.setDoubleTapToZoomEnabled(false);
        cPredkosc.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Here the KITKAT requirement of zaznaczDane is checked at run time, so on older
                // versions selecting a value does nothing beyond the chart's own highlight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) zaznaczDane(h);
            }
            @Override
            public void onNothingSelected() {

            }
        });
        cPredkosc.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                dotyk = true;
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                syncCharts(cPredkosc, cPaliwo);
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                syncCharts(cPredkosc, cPaliwo);
            }
        });



return view;
    }

    /**
     * Highlights the same x on both charts and fills each chart's labels. It then passes the x,
     * truncated to int, to MapaTrasa.pokazPunkt. The point is looked up by x alone, since the
     * other chart's value at that x usually differs from the tapped one.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static void zaznaczDane(Highlight h) {
        // The same data set index is applied to both charts, so each chart that has data needs a
        // data set at that index.
        h = new Highlight(h.getX(), Float.NaN, h.getDataSetIndex());

        if(cPaliwo.getLineData() != null) {
            cPaliwo.highlightValue(h);
            // Each entry's data must be text with at least one comma, in the form "label,unit".
            // For example, data "A, km/h" with Y 57.8 shows "A" and "57 km/h", because the int
            // cast truncates.
            String[] dane = cPaliwo.getLineData().getEntryForHighlight(h).getData().toString().split(",");
            paliwoData.setText(dane[0]);
            paliwoDane.setText((int) cPaliwo.getLineData().getEntryForHighlight(h).getY() + dane[1]);
        }
        if(cPredkosc.getLineData() != null) {
            cPredkosc.highlightValue(h);
            String[] dane = cPredkosc.getLineData().getEntryForHighlight(h).getData().toString().split(",");
            predkoscData.setText(dane[0]);
            predkoscDane.setText((int) cPredkosc.getLineData().getEntryForHighlight(h).getY() + dane[1]);
        }

        // For instance, an x of 12.0 is passed as point 12.
        MapaTrasa.pokazPunkt((int)h.getX());
    }

    // Copies the horizontal zoom and offset of the touched chart to the other charts
    private void syncCharts(Chart aktualny, LineChart... charts){

        // Android's Matrix stores its 3x3 values as nine floats, indexed by the MSCALE_X and
        // related constants.
        float[] matrix1 = new float[9];
        float[] matrix2 = new float[9];

        aktualny.getViewPortHandler().getMatrixTouch().getValues(matrix1);

        for (LineChart chart:charts){

            Matrix matrix = chart.getViewPortHandler().getMatrixTouch();
            matrix.getValues(matrix2);
            // Only the x scale, x translation and x skew are copied, so each target chart keeps
            // its own vertical state.
            matrix2[Matrix.MSCALE_X] = matrix1[Matrix.MSCALE_X];
            matrix2[Matrix.MTRANS_X] = matrix1[Matrix.MTRANS_X];
            matrix2[Matrix.MSKEW_X] = matrix1[Matrix.MSKEW_X];
            matrix.setValues(matrix2);
            // refresh applies the edited matrix back to the chart's view port and, with true,
            // invalidates the chart so it redraws.
            chart.getViewPortHandler().refresh(matrix, chart, true);
        }
    }


    /**
     * The parameter order puts longitude before latitude. wpiszDane runs right away, so
     * onCreateView must already have bound the text views.
     */
    public static void ustawDane(String name,String owner,String receivingTime,String speed,String fuelLevel, String ignitionOn, String satelites, String powerVoltage, String batteryVoltage, String country, String city,String street,String longitude,String latitude,String id){
        sname = name;
        sowner = owner;
        sreceivingTime = receivingTime;
        sspeed = speed;
        sfuelLevel = fuelLevel;
        signitionOn = ignitionOn;
        ssatelites = satelites;
        spowerVoltage = powerVoltage;
        sbatteryVoltage = batteryVoltage;
        scountry = country;
        scity = city;
        sstreet = street;
        slongitude = longitude;
        slatitude = latitude;
        sid=id;

        wpiszDane();

    }
    public static void wpiszDane(){
        DateTime receivingTime = dtfOut.parseDateTime(sreceivingTime);
        // The time turns red once the reading is more than three hours old. With a receiving time
        // of 10:00, it stays black at exactly 13:00, since isAfter is strict, and turns red at
        // 13:01.
        if(new DateTime().isAfter(receivingTime.plusHours(3)))  mreceivingTime.setTextColor(0xFFD81111);
        else  mreceivingTime.setTextColor(Color.BLACK);

        mname.setText(sname);
        mowner.setText(sowner);
        // The time is printed back through dtfOut, so the text shown is in the formatter's layout,
        // not the raw input string.
        mreceivingTime.setText(dtfOut.print(receivingTime));
        mspeed.setText(sspeed+"km/h");
        // "-1" marks a missing fuel reading.
        if(!"-1".equals(sfuelLevel)) mfuelLevel.setText(sfuelLevel + "%");
        else mfuelLevel.setText("Brak Danych");
        // Any value other than exactly "false", including null, is shown as "Tak".
        if(!"false".equals(signitionOn))mignitionOn.setText("Tak");
        else mignitionOn.setText("Nie");
        msatelites.setText(ssatelites);
        mpowerVoltage.setText(spowerVoltage);
        mbatteryVoltage.setText(sbatteryVoltage);
        mcountry.setText(scountry);
        mcity.setText(scity);
        mstreet.setText(sstreet);
        mlongitude.setText(slongitude);
        mlatitude.setText(slatitude);
    }

    public static String getSid() {
        return sid;
    }
    public static String getSname() { return sname; }
    public static String getSowner() { return sowner; }
    public static String getScity() { return scity; }
    public static String getSstreet() { return sstreet; }
    public static String getLongitude() { return slongitude; }
    public static String getLatitude() { return slatitude; }

    /**
     * which selects the chart: 1 is fuel, 2 is speed, and any other value is ignored. X values are
     * indexes into daty.
     */
    public static void ustawWykres(LineData lineData, final List<String> daty, int which) {

        daty1 = daty;
        // An empty description text replaces the chart's default description label.
        Description description = new Description();
        description.setText("");

        switch (which){
            case 1:
                cPaliwo.setData(lineData);
                // The formatter captures this call's daty, so a later call for the other chart
                // does not change these labels. The float position is truncated to an index, and
                // an out-of-range index gives an empty label. For example, 2.7 shows daty[2], and
                // -1.2 becomes -1, which gives "".
                cPaliwo.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        try{
                            return daty.get((int) value);
                        }catch (IndexOutOfBoundsException e){
                            return "";
                        }
                    }
                });
                cPaliwo.setDescription(description);
                // fitScreen resets any zoom or pan, so the new data opens fully visible.
                cPaliwo.fitScreen();
                break;
            case 2:
                cPredkosc.setData(lineData);
                cPredkosc.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        try{
                            return daty.get((int) value);
                        }catch (IndexOutOfBoundsException e){
                            return "";
                        }

                    }
                });
                cPredkosc.setDescription(description);
                cPredkosc.fitScreen();
                break;
            // Values other than 1 and 2 leave both charts and their formatters unchanged, although
            // daty1 has already been replaced.
            default:
                break;
        }
    }

    /**
     * This clears only the four selection labels; the highlights on the charts stay.
     */
    public static void wyczyscInfo() {
        paliwoData.setText("");
        paliwoDane.setText("");
        predkoscData.setText("");
        predkoscDane.setText("");
    }



    public static void odswierz() {

        try {
            cPaliwo.invalidate();
            cPredkosc.invalidate();
        }catch (ConcurrentModificationException e){
           // A ConcurrentModificationException from redrawing reaches the caller unchanged.
           throw e;
        }
    }

    public static void usun(){
        // clear removes each chart's data, so the charts fall back to their no-data text until
        // ustawWykres runs again.
        cPaliwo.clear();
        cPredkosc.clear();
        odswierz();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void zaznaczNaWykresie(int x, int y) {
        LineData dane = cPaliwo.getLineData();
        if (dane != null){
           for (int j = 0; j < dane.getDataSets().size(); j++) {
                ILineDataSet dataSet = dane.getDataSetByIndex(j);
                // getEntryForXValue returns the entry nearest to x, and y only decides between
                // equally near entries. The check below acts only on an exact match. For example,
                // with entries at x 4 and 6, asking for 5 highlights nothing.
                Entry e = dataSet.getEntryForXValue(x, y);
                if(e.getX() == x) {
                    // Passing false for the listener means zaznaczDane is not triggered, so
                    // MapaTrasa is not told about this selection.
                    cPaliwo.highlightValue(x, j,false);
                    String[] dane1 = e.getData().toString().split(",");
                    paliwoData.setText(dane1[0]);
                    // When several data sets have an entry at x, the labels end up showing the
                    // last one in index order.
                    paliwoDane.setText((int)e.getY()+dane1[1]);
                }
            }
        }
        dane=cPredkosc.getLineData();
        if (dane != null) {
            for (int j = 0; j < dane.getDataSets().size(); j++) {

                ILineDataSet dataSet = dane.getDataSetByIndex(j);

                Entry e = dataSet.getEntryForXValue(x, y);

                if (e.getX() == x) {
                    cPredkosc.highlightValue(x, j,false);
                    String[] dane1 = e.getData().toString().split(",");
                    predkoscData.setText(dane1[0]);
                    predkoscDane.setText((int)e.getY()+dane1[1]);
                }
            }
        }
    }
}
