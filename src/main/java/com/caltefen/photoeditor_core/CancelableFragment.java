/*
 * Base fragment whose hooks default to not handling back presses and doing nothing on apply.
 */
package com.caltefen.photoeditor_core;

import androidx.fragment.app.Fragment;

public class CancelableFragment extends Fragment {

    boolean onBackPressed(){return false;}
    void onApplied(){}
}
