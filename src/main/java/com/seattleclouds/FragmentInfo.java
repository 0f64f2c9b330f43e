/*
 * Value pair of a fragment class name and its argument bundle, turned into a launch intent by App.
 */
package com.seattleclouds;

import android.os.Bundle;

public class FragmentInfo {
    final String className;
    final Bundle arguments;

    public FragmentInfo(String className, Bundle arguments) {
        this.className = className;
        this.arguments = arguments;
    }
}
