/*
 * Shows a fixed message layout with no logic of its own.
 */
package com.caltefen.photoeditor.downloader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

public class DlgMsgFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        View view = inflater.inflate(R.layout.message_fragment, container, false);

        return view;
    }
}
