/*
 * List adapter that draws one row per vehicle from its own `Pojazdy` array, which sets both the
 * row count and the row data; the list given to the superclass is not read here. Each row shows
 * name, direction, city, street, fuel level and last report time. The row background is
 * highlighted when the vehicle's name equals the selected vehicle's name. Text colour and icon
 * depend on ignition, and on whether the last report is more than three hours older than the
 * moment the adapter was built. Rows are recycled through a `ViewHolder` stored in the view's tag.
 */
package com.fenvavik.pro.Mobile;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MyAdapter extends ArrayAdapter<Pojazd>
{
    Pojazd[] Pojazdy = new Pojazd[0];
    Context mContext;
    /**
     * Fixed at construction, so staleness is measured against this instant, not against the time a
     * row is redrawn.
     */
    DateTime Aktualna;
    static DateTimeFormatter dtfOut = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");
    boolean jestWGrupie;

    public MyAdapter(@NonNull Context context, Pojazd[] pojazdy, @NonNull List<Pojazd> objects)
    {
        super(context, R.layout.activity_wybor_pojazdu, objects);
        this.Pojazdy = pojazdy;
        this.mContext = context;
        this.Aktualna = new DateTime();
    }

    /**
     * Parses the incoming report time; `dtfOut` has the same pattern and prints it back.
     */
    DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm");
    @Override
    public int getCount() {
        return Pojazdy.length;
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent)
    {

        // This fresh holder is only used for a newly inflated row; recycled rows swap it for the
        // tagged one.
        ViewHolder vh = new ViewHolder();

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_item, parent, false);
            vh.mName = view.findViewById(R.id.name);
            vh.mId = view.findViewById(R.id.id);
            vh.mDir = view.findViewById(R.id.dir);
            vh.mCity = view.findViewById(R.id.city);
            vh.mStreet = view.findViewById(R.id.street);
            vh.mSpeed = view.findViewById(R.id.speed);
            vh.mFuelLevel = view.findViewById(R.id.fuelLevel);
            vh.receivingTime = view.findViewById(R.id.receivingTime);
            vh.mJazda = view.findViewById(R.id.Jazda);
            vh.Tlo = view.findViewById(R.id.Tlo);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // A null entry leaves the row as inflated or recycled, so a recycled row still shows the
        // previous vehicle's data.
        if ( null == Pojazdy [position]) {}

        else
        {
            String Nazwa = DanePojazdu.getSname();
            // The selected vehicle is matched by name, not id, so two vehicles with the same name
            // would both be highlighted.
            if (Pojazdy [position].getName().equals(Nazwa))
            {
                vh.Tlo.setBackgroundColor(Color.parseColor("#84AAD8"));
            }
            else
            {
                vh.Tlo.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }


            vh.mName.setText (Pojazdy [position].getName());
            vh.mDir.setText(Pojazdy[position].getDir());
            vh.mCity.setText(Pojazdy [position].getCity());
            // The report time must match "YYYY-MM-dd HH:mm", otherwise `parseDateTime` throws
            // `IllegalArgumentException`.
            DateTime ostatnieNadane = formatter.parseDateTime(Pojazdy [position].getReceivingTime());
            vh.receivingTime.setText(dtfOut.print(ostatnieNadane));
            vh.mStreet.setText(Pojazdy [position].getStreet());
            if (Pojazdy[position].getSpeed() == -1)
            {
                vh.mSpeed.setText("");
            }
            else
            {
                vh.mSpeed.setText("");
            }
            // Negative fuel shows "Brak Danych"; e.g. 45 shows "45%".
            if (Pojazdy[position].getFuelLevel() < 0)
            {
                vh.mFuelLevel.setText("Brak Danych");
            }
            else
            {
                vh.mFuelLevel.setText(Pojazdy[position].getFuelLevel() + "%");
            }

            // E.g. adapter built at 15:00 and last report at 11:59: 14:59 is before 15:00, so the
            // row is drawn as stale in grey.
            if (Aktualna.isAfter(ostatnieNadane.plusHours(3)))
            {
                vh.mName.setTextColor(0xFF877878); //brak raportu

                // This icon is always overwritten just below by the grey driving or parking icon.
                vh.mJazda.setImageResource(android.R.drawable.presence_away);

               if(Pojazdy[position].getIgnition())
                {
                    vh.mJazda.setImageResource(R.mipmap.jazdaszara);
                }
                else
                {

                    vh.mJazda.setImageResource(R.mipmap.parkingszary);
                }

            }
            else
            {
                if (Pojazdy[position].getIgnition() ) {
                    vh.mName.setTextColor(0xFF3F51B5); // jazda
                    vh.mJazda.setImageResource(R.mipmap.jazda_maly);

                }
                else{ //parking
                    vh.mJazda.setImageResource(R.mipmap.parkingikona);
                    vh.mName.setTextColor(Color.BLACK); // parking czarny
                }
            }

            if (Pojazdy[position].getId() != "0") {
                vh.mId.setText(Pojazdy[position].getId());
            }
            else
            {
                vh.mId.setText("0");
            }

        }

        return view;
    }


    /**
     * Caches the row's child views so that `findViewById` runs only once per inflated row.
     */
    static class ViewHolder
    {
        TextView mName, mDir, mCity, mStreet, mSpeed, mFuelLevel, receivingTime, mId;
        ImageView mJazda;
        LinearLayout Tlo;
    }
}
