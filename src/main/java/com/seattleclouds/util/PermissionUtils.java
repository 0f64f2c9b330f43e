/*
 * Handles runtime permissions: checking the API level, requesting one permission with an
 * explanatory dialog first when the system asks for a rationale, reading one permission's outcome
 * from a result callback's arrays, and showing a message dialog fragment.
 */
package com.seattleclouds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;

public class PermissionUtils {
    public static boolean isRuntimePermissionSupported() {
        // Runtime permission requests start at API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * messages needs at least two ids: index 0 is the rationale dialog text, and index 1 is the
     * toast shown on cancel.
     */
    public static void requestPermission(Activity activity, int requestCode, String permission, int[] messages) {
        if (!activity.shouldShowRequestPermissionRationale(permission)) {
            activity.requestPermissions(new String[]{permission}, requestCode);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(messages[0])
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.requestPermissions(new String[]{permission}, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> MessageUtils.showMessage(activity, messages[1]))
                .show();
    }

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // A permission absent from the request gives index -1 and counts as not granted; for
        // {CAMERA} with results {PERMISSION_GRANTED}, asking about CAMERA gives true.
        int index = Arrays.asList(permissions).indexOf(permission);
        return index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED;
    }

    public static class PermissionDialog extends DialogFragment {
        public static PermissionDialog newInstance(boolean finishActivity, int message) {
            PermissionDialog dialog = new PermissionDialog();
            Bundle args = new Bundle();
            // The message id travels in the arguments bundle so it survives fragment re-creation.
            args.putInt("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle state) {
            return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getInt("message")).setPositiveButton(android.R.string.ok, null).create();
        }
    }
}
