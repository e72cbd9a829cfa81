/*
 * Holds the SharedPreference key names shared by the setup and login screens. It also has two
 * helpers: an email check and a call that loads an image URL into an ImageView.
 */
package com.zaldavan.edunialsrs;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Constants {
    /**
     * Each key string equals its field name, so changing a value would leave data already saved
     * under the old key unread.
     */
    public static String Domain = "Domain";
    public static String BASEURL = "BASEURL";
    public static String LOGOURL = "LOGOURL";
    public static String loginVal = "loginVal";
    public static String StateID = "StateID";
    public static String LocID = "LocID";
    public static String PIN_ = "PIN_";

    public static boolean isValidEmail(final CharSequence charSequenceEmail) {
        // Null or empty input returns false before the platform email pattern is tried.
        return !TextUtils.isEmpty(charSequenceEmail)
                && Patterns.EMAIL_ADDRESS.matcher(charSequenceEmail).matches();
    }


    public static void setImageviewwitoutLoader(Activity activity, String imgUrl, ImageView img) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Starts the library singleton with a default configuration on every call before
        // displaying, and images are cached in memory and on disk and rotated by their EXIF data.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        imageLoader.displayImage(imgUrl, img, options);
    }
}
