/*
 * Lets code start an activity for a result through either a platform Fragment or an AndroidX
 * Fragment. Each constructor fills only one of the two fields.
 */
package com.linecorp.linesdk.internal;

import android.app.Fragment;
import android.content.Intent;

public class FragmentWrapper {

    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;

    public FragmentWrapper(Fragment fragment) {
        this.fragment = fragment;
    }

    public FragmentWrapper(androidx.fragment.app.Fragment supportFragment) {
        this.supportFragment = supportFragment;
    }

    /**
     * The platform fragment is tried first, and if both fields are null the call does nothing.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        }
    }
}
