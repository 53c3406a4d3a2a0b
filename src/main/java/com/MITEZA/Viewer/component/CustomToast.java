package com.MITEZA.Viewer.component;

import android.content.Context;
import android.widget.Toast;

/** The app's notice: a plain Toast with the given text. */
public class CustomToast {
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
