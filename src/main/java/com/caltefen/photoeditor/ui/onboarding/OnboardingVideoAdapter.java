/*
 * Supplies a fixed set of four onboarding pages to a view pager, each a new
 * OnboardingVideoFragment whose arguments carry its zero-based position, which the fragment uses
 * to pick its video and texts.
 */
package com.caltefen.photoeditor.ui.onboarding;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class OnboardingVideoAdapter extends FragmentStatePagerAdapter {

    public OnboardingVideoAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        Fragment fragment = new OnboardingVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(OnboardingVideoFragment.VIDEO_NAME_KEY,position);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public int getCount() {
        // Must stay in step with the branches in OnboardingVideoFragment.onViewCreated, where
        // every position from 3 up shows the stickers page.
        return 4;
    }
}
