/*
 * Progress page for a running download. It exposes two informer objects, one for frame downloads
 * and one for collage downloads. The downloader calls one of them with a percentage, and that
 * informer moves the progress bar. Updates that arrive before the view exists are dropped.
 */
package com.caltefen.photoeditor.adv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor_core.collage.ICollageDescription;
import com.caltefen.photoeditor_core.frames.IPicturesFrame;

public class DownloadingProgressFragment extends Fragment
{
    /**
     * Stays null until onCreateView runs. FrameAdsDialog hands an informer to the downloader right
     * after committing this fragment, and that commit is asynchronous, so early updates can find
     * no bar.
     */
    private ProgressBar m_progress;

    public DownloadingProgressFragment()
    {

    }

    /**
     * Passed to the downloader for frame downloads; the frame name argument is not used.
     */
    public IPicturesFrame.IDownloadingInformer framesInformer = new IPicturesFrame.IDownloadingInformer()
    {
        @Override
        public void infoChange(String frame, int percDownloaded)
        {
            // Drops the update instead of failing when the view has not been created yet.
            if(m_progress == null)
                return;

            m_progress.setProgress(percDownloaded);

            Log.d("FRAME", "Downloaded: " +  String.valueOf(m_progress));
        }
    };

    /**
     * Passed to the downloader for collage downloads; it behaves the same as the frames informer.
     */
    public ICollageDescription.IDownloadingInformer collagesInformer = new ICollageDescription.IDownloadingInformer()
    {

        @Override
        public void infoChange(int percDownloaded)
        {
            if(m_progress == null)
                return;

            m_progress.setProgress(percDownloaded);
            Log.d("COLLAGE", "Downloaded: " +  String.valueOf(m_progress));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         View v = inflater.inflate(R.layout.downloadin_fragment, container, false);

        m_progress = (ProgressBar) v.findViewById(R.id.downloading_pb);
        return v;
    }
}
