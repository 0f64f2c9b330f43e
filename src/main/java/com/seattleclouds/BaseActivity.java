/*
 * Common FragmentActivity base that the fragment host activity extends, adding no behavior of its
 * own.
 */
package com.seattleclouds;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
