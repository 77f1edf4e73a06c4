/*
 * Displays ad_presentation_layout as its whole view, inflated without attaching to the container,
 * and has no state or logic of its own.
 */
package com.caltefen.photoeditor.main.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ad_presentation_layout, container, false);
        return view;
    }
}
