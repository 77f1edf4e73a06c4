/*
 * Hosts the social screen: it inflates a container layout and, only when the container is still
 * empty, adds a SocialNetworksFragment to it through the child fragment manager, recording the
 * transaction on the back stack.
 */
package com.caltefen.photoeditor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltefen.photoeditor.R;

public class SocialMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_main_container,null);
        Fragment fragment = new SocialNetworksFragment();

        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child manager restores its existing fragment, so this check keeps a
        // second copy from being added.
        if (fragmentManager.findFragmentById(R.id.social_fragments_container) == null) {
        FragmentTransaction tr = fragmentManager.beginTransaction();
        tr.add(R.id.social_fragments_container,fragment);
        // The unnamed back-stack entry lets a back press pop this child transaction.
        tr.addToBackStack(null);
        tr.commit();
        }

        return view;
    }
}
