/*
 * Checks whether a network is active and shows a dialog asking the user to turn on Wi-Fi or mobile
 * data. Before each request ApiHitter calls checkConnection statically. When that returns false,
 * it calls showInternetErrorDialog on an instance built with finishTask false. The dialog field
 * keeps the latest dialog so show can replace it and hide can cancel it.
 */
package com.zaldavan.edunialsrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InternetError {
    private Context mActivity;
    private Dialog dialog;
    /**
     * When true, pressing OK also finishes the screen, so the context passed in must then be an
     * Activity.
     */
    private Boolean finishTask;

    public InternetError(Context context, Boolean afinishTask) {
        mActivity = context;
        finishTask = afinishTask;
    }

    public static boolean checkConnection(Context mActivity) {
        boolean isInternetAvailable = false;
        ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which gives false.
        if (networkInfo != null) {
            // Only Wi-Fi and mobile types count, so any other active network type also gives
            // false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isInternetAvailable = true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isInternetAvailable = true;
            }
        }
        return isInternetAvailable;

    }

    public void hideInternetErrorDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void showInternetErrorDialog() {
        // Dismissing a dialog that is still showing stops two copies from stacking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        dialog.setContentView(R.layout.inetrnet_error);
        // Not cancelable, so back and outside taps do nothing and only OK closes it.
        dialog.setCancelable(false);
        LinearLayout lay = dialog.findViewById(R.id.inetrnet_error);

        ViewGroup.LayoutParams laparams = lay.getLayoutParams();
        // Width is 90% of the screen using integer math, e.g. 1080 px gives 1080 - 108 = 972.
        laparams.width = displayMetrics.widthPixels - ((displayMetrics.widthPixels * 10) / 100);
        lay.setLayoutParams(laparams);

        TextView text = dialog.findViewById(R.id.msg);
        TextView ok = dialog.findViewById(R.id.ok);

        text.setText(Html.fromHtml("No Internet connection. Make sure <font color='red'><b>WI-Fi</b></font> or <font color='red'><b>Cellular</b></font> data is turned on, then try again."));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (finishTask) {
                    ((Activity) mActivity).finish();
                }
            }
        });
        dialog.show();
    }
}
