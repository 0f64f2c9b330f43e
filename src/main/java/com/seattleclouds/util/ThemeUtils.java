/*
 * Applies the light Material theme with a dark action bar; call it before the activity inflates
 * its views.
 */
package com.seattleclouds.util;

import android.app.Activity;

public class ThemeUtils {
    public static void applyTheme(Activity activity) {
        activity.setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
    }
}
