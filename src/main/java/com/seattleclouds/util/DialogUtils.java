/*
 * Shows a one-button alert built from string resource ids; the listener runs when OK is pressed,
 * and a null listener just dismisses the dialog.
 */
package com.seattleclouds.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    public static void showDialog(Context context, int title, int message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
    }
}
