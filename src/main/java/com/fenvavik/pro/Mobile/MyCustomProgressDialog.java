/*
 * Progress dialog with a custom layout that shows a caption and an image loaded through Glide. The
 * caption is static, so `ctor` shows whatever text the last `(Context, String)` constructor
 * stored, and the theme constructor leaves it unchanged.
 */
package com.fenvavik.pro.Mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class MyCustomProgressDialog extends ProgressDialog {

    TextView tytul;
    /**
     * Shared by all instances; each new `(Context, String)` dialog overwrites it for later
     * dialogs.
     */
    static String text;
    public MyCustomProgressDialog(Context context, String arg) {
        super(context);
        text=arg;
    }

    public MyCustomProgressDialog(Context context,int themeresId){

        super(context,themeresId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ladowanie);

        tytul = findViewById(R.id.text);
        tytul.setText(text);
        ImageView background = findViewById(R.id.animation);
        // Glide loads the mipmap resource into the image view.
        Glide.with(this.getContext()).load(R.mipmap.ladowanie).into(background);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    /**
     * Builds an indeterminate dialog that cannot be cancelled, so the back button does not close
     * it.
     */
    public static ProgressDialog ctor(Context context) {

        ProgressDialog dialog = new MyCustomProgressDialog(context, text);

        dialog.setIndeterminate(true);

        dialog.setCancelable(false);

        return dialog;

    }

}
