/*
 * Hosts a single fragment named and configured by the launching intent's extras, filling the whole
 * content area.
 */
package com.seattleclouds;

import android.app.Fragment;
import android.os.Bundle;

public class FragmentHostActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Skipped when state is restored, since the fragment manager re-creates the existing
        // fragment and adding it again would duplicate it.
        if (state == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, Fragment.instantiate(this,
                    getIntent().getStringExtra("FRAGMENT_CLASS"), getIntent().getBundleExtra("FRAGMENT_ARGUMENTS"))).commit();
        }
    }
}
