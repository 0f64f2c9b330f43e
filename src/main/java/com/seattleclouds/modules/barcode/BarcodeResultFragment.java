/*
 * Shows a scanned barcode's raw text with the cropped barcode image beneath it, both read from the
 * fragment arguments.
 */
package com.seattleclouds.modules.barcode;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BarcodeResultFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        TextView view = new TextView(getActivity());
        view.setText(getArguments().getString("RAW_DATA"));
        // The image goes in the bottom compound drawable slot and is loaded from the file path
        // stored under CROP_PATH.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, Drawable.createFromPath(getArguments().getString("CROP_PATH")));
        return view;
    }
}
