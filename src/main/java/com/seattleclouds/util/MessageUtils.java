/*
 * Shows a long-duration toast for a string resource id.
 */
package com.seattleclouds.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {
    public static void showMessage(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
