package com.jalbeza.app.flowers_lock_screen.helpers;

import android.content.Context;

/**
 * Unit conversion for views sized in code.
 */
public class Converter {
    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
