/*
 * Static message page that only inflates message_fragment. FrameAdsDialog swaps it into the
 * dialog's banner area once a download has finished.
 */
package com.caltefen.photoeditor.adv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

public class DlgMsgFragment extends Fragment
{
    public DlgMsgFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.message_fragment, container, false);
    }
}
