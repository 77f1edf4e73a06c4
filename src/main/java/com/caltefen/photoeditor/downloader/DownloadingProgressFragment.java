/*
 * Shows a progress bar whose value is set through the public framesInformer callback, which passes
 * on the number it receives.
 */
package com.caltefen.photoeditor.downloader;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

public class DownloadingProgressFragment extends Fragment {

    private ProgressBar m_progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.downloadin_fragment, container, false);
        m_progress = view.findViewById(R.id.downloading_pb);
        return view;
    }
	
	public ResourcesDownloader.IDownloadingInformer framesInformer = new ResourcesDownloader.IDownloadingInformer() {
		
		@Override
		public void infoChange(String content, int sizeChange) {

            // Updates that arrive before onCreateView has found the bar are dropped.
            if(m_progress == null) {
                return;
            }

            m_progress.setProgress(sizeChange);
            Log.d("FRAME", "Downloaded: " + String.valueOf(m_progress));
		}
	};
	
}
