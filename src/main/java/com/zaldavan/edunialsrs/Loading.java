/*
 * A borderless progress dialog sized to 90% of screen width. showdialog_ builds and shows a second
 * Loading instance and keeps it in the loading field, and hidedialog_ cancels that stored
 * instance. Show and hide must therefore be called on the same object, as ApiHitter does.
 */
package com.zaldavan.edunialsrs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Loading extends Dialog {
    private Context context;
   /**
    * Each showdialog_ call replaces this reference, so hidedialog_ reaches only the latest one;
    * before any show it is null and hide does nothing.
    */
   private Loading loading;

    public Loading(Context context) {
        super(context);
        this.context = context;
    }

    public void hidedialog_() {
        if (loading != null) {
            loading.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.trans);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            setContentView(R.layout.loading);

            LinearLayout numberPadLayout = findViewById(R.id.numberPadLayout);
            ViewGroup.LayoutParams params = numberPadLayout.getLayoutParams();
            params.width = displayMetrics.widthPixels - ((displayMetrics.widthPixels * 10) / 100);
            numberPadLayout.setLayoutParams(params);
    }

    public void showdialog_() {
        loading = new Loading(context);
        // Not cancelable, so only hidedialog_ removes it.
        loading.setCancelable(false);
        loading.show();
    }
}
