/*
 * Shows one onboarding page: a looping raw-resource video with a title, a body text and a next
 * button. onCreateView binds the views, onViewCreated picks the video and texts from the position
 * argument, onResume starts playback and schedules staggered fade-ins, and onPause pauses the
 * video. When playback ends, the completion listener restarts it after a delay. The next button
 * asks the parent OnboardingFragment to advance. The views must be bound in onCreateView before
 * onViewCreated and onResume touch them.
 */
package com.caltefen.photoeditor.ui.onboarding;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;

public class OnboardingVideoFragment extends Fragment {

    public static final String VIDEO_NAME_KEY = "video_name";
    /**
     * Milliseconds between the end of the video and its restart.
     */
    private static final long VIDEO_REPEAT_DELAY = 3000;
    private TextView titleView;
    private TextView bodyView;
    private Button nextBtn;
    private VideoView videoView;

    public OnboardingVideoFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videoitem,container,false);
        videoView = view.findViewById(R.id.videoView);
        titleView = view.findViewById(R.id.onboarding_title_lbl);
        bodyView = view.findViewById(R.id.onboarding_body_lbl);
        nextBtn = view.findViewById(R.id.nextStepBtn);
        return  view;
    }

    @Override
    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
        // Staggered reveal after each resume: the title at 1000 ms, the body at 2000 ms and the
        // button at 3000 ms, each animating alpha up to 1.
        titleView.postDelayed(()-> animateTitle(), 1000);
        bodyView.postDelayed(()-> animateBody(), 2000);
        nextBtn.postDelayed(()-> animateNextButton(), 3000);
        // The listener is set again on every resume, which replaces the previous one with the same
        // action.
        nextBtn.setOnClickListener(view -> goToNextPage(view));
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Falls back to 0, the retouch-and-filters page, when no arguments were set.
        int videoName = 0;
        if (args != null) {
            videoName = args.getInt(VIDEO_NAME_KEY, 0);
        }

        String path = "android.resource://" + getContext().getPackageName() + "/";
        // Positions 0, 1 and 2 choose retouch, collage and frames; any other value, 3 included,
        // falls to stickers.
        if (videoName == 0) {
            titleView.setText(R.string.onboarding_title_retouch_and_filters);
            bodyView.setText(R.string.onboarding_body_collage_retouch_and_filters);
            path += "" + R.raw.retouch_filters1;
        } else if (videoName == 1) {
            titleView.setText(R.string.onboarding_title_collage);
            bodyView.setText(R.string.onboarding_body_collage);
            path += "" + R.raw.collage1;
        } else if (videoName == 2) {
            titleView.setText(R.string.onboarding_title_frames);
            bodyView.setText(R.string.onboarding_body_frames);
            path += "" + R.raw.frames1;
        } else {
            titleView.setText(R.string.onboarding_title_stickers);
            bodyView.setText(R.string.onboarding_body_stickers);
            path += "" + R.raw.sticker1;
        }

        final Uri uri = Uri.parse(path);
        videoView.setVideoURI(uri);

        videoView.setOnErrorListener((mediaPlayer, i, j) -> {
            Log.d("Video", "Player error: " + i + " extra: " + j);
            // Returning false lets VideoView carry on with its default error handling after the
            // log line.
            return false;
        });
        // On completion, the restart is scheduled through onVideoCompleted instead of playback
        // looping at once.
        videoView.setOnCompletionListener(mp -> onVideoCompleted(mp));
    }

    private void animateNextButton()    {
        nextBtn.animate()
                .alpha(1f)
                .setDuration(1500);
    }

    private void startVideo()  {
        videoView.start();
    }

    private void animateTitle()    {
        titleView.animate()
                .alpha(1f)
                .setDuration(1000);
    }

    private void animateBody() {
        bodyView.animate()
                .alpha(1f)
                .setDuration(1000);
    }

    private void goToNextPage (View v)    {
        Fragment parent = getParentFragment();
        // The cast requires this page to live in an OnboardingFragment's child manager; any other
        // parent throws ClassCastException, and a null parent fails on the call below.
        OnboardingFragment onboardingFromCamera = (OnboardingFragment)parent;
        onboardingFromCamera.showNextPage();
    }

    // Replays the video after a short pause
    private void onVideoCompleted(MediaPlayer mp) {
        // Posted on the video view, so start runs on the UI thread 3000 ms later against the same
        // URI.
        videoView.postDelayed(()-> startVideo(), VIDEO_REPEAT_DELAY);
    }

}
