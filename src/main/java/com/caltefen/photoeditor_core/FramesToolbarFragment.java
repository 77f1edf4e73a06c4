/*
 * Builds a row of frame buttons from the activity's frames collection and previews the tapped
 * frame through the activity's picture renderer. A map from each button to its frame links clicks
 * back to frames. m_curView marks the selected button, and m_prevView keeps the earlier one until
 * the renderer reports on showFrame, so a failure can restore the old selection. The selected
 * frame's tool ID arrives through newInstance arguments or saved state, is matched against each
 * tool while buttons are built, and is saved again in onSaveInstanceState. onCreateView must run
 * first, because it fills the map and the renderer reference that onClick and onResume use.
 */
package com.caltefen.photoeditor_core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor_core.frames.IPicturesFrame;
import com.caltefen.photoeditor_core.frames.IPicturesFramesCollection;
import com.caltefen.photoeditor_core.renderer.IPictureRenderer;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

import java.util.LinkedHashMap;

public class FramesToolbarFragment extends Fragment implements View.OnClickListener {

    /**
     * Button of the selected frame, or null when nothing is selected.
     */
    private View m_curView = null;
    private IPictureRenderer m_picRenderer;
    private IPicturesFramesCollection m_framesColl;
    /**
     * LinkedHashMap keeps the buttons in the same order as the collection they were built from.
     */
    private LinkedHashMap<ImageView, IPicturesFrame> m_tolbarBottons;
    /**
     * Tool ID to select when the buttons are built; -1 when neither saved state nor arguments hold
     * the key.
     */
    private int m_selectedFrame = -1;
    /**
     * Non-null only while a showFrame result is pending after switching from another button, so
     * that an error can reselect it.
     */
    private View m_prevView = null;
    private boolean isRandom = true;
    /**
     * One key serves both the arguments bundle and the saved-state bundle.
     */
    private static String KEY_CURRENT_FRAME = "curfrid";

    /**
     * onCreateView reads these arguments only when there is no saved state.
     */
    public static FramesToolbarFragment newInstance(int frameID) {
        final FramesToolbarFragment f = new FramesToolbarFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_FRAME, frameID);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Passed to every showFrame call; success forgets the previous button, so later errors cannot
     * restore it.
     */
    private IPictureRenderer.OnFrameShownResult shRes = new IPictureRenderer.OnFrameShownResult() {
        @Override
        public void successful() {
            m_prevView = null;
        }

        @Override
        public void errorOccurred() {
            // Example: A is selected and B is tapped, so m_prevView is A and m_curView is B; an
            // error unselects B and reselects A, and with no earlier button nothing stays
            // selected.
            m_curView.setSelected(false);
            if (m_prevView != null){
                m_curView = m_prevView;
                m_curView.setSelected(true);
                m_prevView = null;
            } else {
                m_curView = null;
            }
        }
    };

    @Override
    public void onClick(View v) {
        IPicturesFrame frame = m_tolbarBottons.get(v);

        // A premium frame outside premium mode opens the paywall and leaves the selection
        // untouched.
        if(frame.isPremium() && !(((PhotoEditorActivity)getActivity()).isPremiumMode())){
            ((PhotoEditorActivity)getActivity()).showPaywall();
            return;
        }

        if(m_curView != null){
            // Tapping the selected button again does nothing, so the frame is not shown a second
            // time.
            if(v == m_curView)
                return;
            else
                m_prevView = m_curView;

            m_curView.setSelected(false);
        }

        m_curView = v;

        // Selection is shown before the renderer answers, and shRes reverts it on error.
        m_curView.setSelected(true);
        ((PhotoEditorActivity)getActivity()).setDoneButtonVisible(true);
        ((PhotoEditorActivity)getActivity()).invalidateOptionsMenu();

        if (frame!= null) {
            m_picRenderer.showFrame(frame, shRes);
            Logs.getInstance().toolInstanceSelected("Frames", String.valueOf(frame.getToolID()));
        }

        PhotoEditorActivity activity = ((PhotoEditorActivity)getActivity());
        activity.showPhotoeditorFrameHint();

        // The try event is sent only when the activity's random-frames flag is set, and it carries
        // the frame's tool ID.
        if (activity.isRandomFrames)
            activity.sendFirebaseEvent("try_frame_" + frame.getToolID(), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photoeditor_framestoolbar_fragment, container, false);
        LinearLayout framesButtonYL = v.findViewById(R.id.phedt_frames_buttons_lo);

        // The map and references are rebuilt each time the view is created, so they match the
        // buttons being added now.
        m_tolbarBottons = new LinkedHashMap<>();
        m_picRenderer = ((PhotoEditorActivity)getActivity()).pictureRenderer;
        m_framesColl = ((PhotoEditorActivity)getActivity()).framesCollection;

        final int margin = (int) getActivity().getResources().getDimension(R.dimen.photoeditor_buttons_margin_2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every button: margins on left, top and bottom, none on
        // the right.
        lp.setMargins(margin, margin, 0, margin);

        // Saved state wins; when none was saved, the assignment reuses savedInstanceState to hold
        // the arguments, and if both are null m_selectedFrame keeps -1.
        if(savedInstanceState != null || (savedInstanceState = this.getArguments()) != null)
            m_selectedFrame = savedInstanceState.getInt(KEY_CURRENT_FRAME, -1);

        int len = m_framesColl.getToolCount();
        Drawable icon;
        for (int i = 0; i <  len; i++){
            IPicturesToolsCollection.IPicturesTool frame = m_framesColl.getFrameByNum(i);
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if(frame.isPremium()) {
                imageView.setBackground(frame.getButtonImage());
                ScaleDrawable proIcon = new ScaleDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.premium_icon), Gravity.RIGHT | Gravity.TOP, 0.6f, 0.6f);
                // ScaleDrawable skips drawing a wrapped drawable whose level is 0, so the badge
                // needs a non-zero level to appear.
                proIcon.getDrawable().setLevel(1);
                icon = proIcon;
            }
            else icon = frame.getButtonImage();
            imageView.setImageDrawable(icon);

            // The tag holds the button's position.
            imageView.setTag(new Integer(i));

            // Only the selection is restored here; the frame itself is shown by onResume.
            if(frame.getToolID() == m_selectedFrame) {
                m_curView = imageView;
                imageView.setSelected(true);
            }

            imageView.setOnClickListener(this);

            // The shared lp replaces the layout params set on the view above.
            framesButtonYL.addView(imageView, lp);
            ((LinkedHashMap) m_tolbarBottons).put(imageView, frame);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // A frame is hidden only if one is showing, and the hint is always hidden.
        if(m_picRenderer.getCurrentFrame() != null)
            m_picRenderer.hideFrame();

        ((PhotoEditorActivity)getActivity()).hideFrameHint();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a restored or earlier selection is shown again on the renderer.
        if(m_curView != null){
            IPicturesFrame frame = m_tolbarBottons.get(m_curView);
            if(frame != null)
                m_picRenderer.showFrame(frame, shRes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the selected frame's tool ID under the same key the arguments use.
        if(m_curView != null)
            outState.putInt(KEY_CURRENT_FRAME, m_tolbarBottons.get(m_curView).getToolID());

        super.onSaveInstanceState(outState);
    }
}
