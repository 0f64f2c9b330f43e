/*
 * Builds an Intent for FragmentHostActivity whose two extras carry the fragment class name and the
 * arguments that the host reads back.
 */
package com.seattleclouds;

import android.content.Context;
import android.content.Intent;

public class App {
    public static Intent createFragmentIntent(FragmentInfo info, Context context) {
        return new Intent(context, FragmentHostActivity.class).putExtra("FRAGMENT_CLASS", info.className).putExtra("FRAGMENT_ARGUMENTS", info.arguments);
    }
}
