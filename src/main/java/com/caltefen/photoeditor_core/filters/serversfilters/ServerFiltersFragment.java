/*
 * Toolbar fragment listing server filters as image buttons: a cancel button tagged -1 comes first,
 * then one button per filter in the collection, tagged with its index. Tapping a filter button
 * sends its server name to a retained ServerFilterExecutor thread, while the cancel button
 * discards the applied filter and redraws. The selected button is tracked in m_curView and
 * restored from the saved index, and the executor thread is stopped in onDestroy.
 */
package com.caltefen.photoeditor_core.filters.serversfilters;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.caltefen.photoeditor_core.FiltersToolbarFragment;
import com.caltefen.photoeditor_core.IResourcesBaseCollection;
import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.renderer.PhotoGLSurfaceView;

import java.io.File;
import java.util.LinkedHashMap;

public class ServerFiltersFragment extends FiltersToolbarFragment{

    private static final String RESULT_FILE_NAME = "servfltres";

    protected ServerFilterExecutor mFilterExecutor;
    protected IServerFilter mCurrentFilter;
    protected File mResImage;
    protected IResourcesBaseCollection<IServerFilter> servFiltersColl;

    public ServerFiltersFragment() {
        // Gives this fragment its own saved-state key for the selected filter index.
        KEY_CURRENT_FILTER = "curservfilter";
    }

    @Override
    public void onClick(View v) {
        if (m_curView != null) m_curView.setSelected(false);

        // The tag is the button's index in the collection, or -1 for the cancel button, as set in
        // onCreateView.
        appliedFilterNum = (int) v.getTag();

        if (appliedFilterNum == -1) {
            m_picRenderer.discardFilter();
            ((GLSurfaceView)m_picRenderer).requestRender();
            // The Done button is hidden only when the view reports no previous operation.
            if(!((PhotoGLSurfaceView)m_picRenderer).isPrevOperation()) mParentActivity.setDoneButtonVisible(false);
        } else {
            mCurrentFilter = (IServerFilter) m_tolbarBottons.get(v);
            // Processing runs on the executor thread, so Done is shown right away, before any
            // result arrives.
            if(mCurrentFilter != null)
                mFilterExecutor.applyServerFilter(mCurrentFilter.getServerName());
            mParentActivity.setDoneButtonVisible(true);
        }

        mParentActivity.invalidateOptionsMenu();
        m_curView = v;
        if (m_curView != null) m_curView.setSelected(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when no executor exists yet. With the instance retained, the executor thread and result file
        // survive configuration changes and are not recreated.
        if (mFilterExecutor == null) {
            this.setRetainInstance(true);
            mResImage = new File(getContext().getFilesDir(), RESULT_FILE_NAME);
            mFilterExecutor = new ServerFilterExecutor("SrvFilters", this);
            mFilterExecutor.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
                             Bundle aSavedInstanceState) {
        View v = aInflater.inflate(R.layout.photoeditor_toolbar_fragment,
                aContainer, false);
        LinearLayout rootLayout = (LinearLayout) v
                .findViewById(R.id.phedt_toolbar_buttons_lo);

        // Renderer and filter collection are fetched anew each time the view is built rather than
        // kept from onCreate.
        m_picRenderer = mParentActivity.pictureRenderer;
        m_tolbarBottons = new LinkedHashMap<>();
        servFiltersColl = mParentActivity.serverFiltersCollection;

        int margin = (int) getActivity().getResources().getDimension(
                R.dimen.photoeditor_buttons_margin_2);

        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.setMargins(margin, margin, 0, margin);

        if (aSavedInstanceState != null)
            appliedFilterNum = aSavedInstanceState.getInt(KEY_CURRENT_FILTER, -1);



        m_curView = null;
        m_cancelFilterBtn = new ImageView(getActivity());
        m_cancelFilterBtn.setTag(new Integer(-1));
        ((ImageView)m_cancelFilterBtn).setImageDrawable(this.getResources().getDrawable(
                R.drawable.photoeditor_cancel_filter_btn));
        m_cancelFilterBtn.setOnClickListener(this);
        rootLayout.addView(m_cancelFilterBtn, buttonParam);

        int n = servFiltersColl.getToolCount();
        for (int i = 0; i < n; i++) {
            IPicturesFilter curFilter = (IPicturesFilter) servFiltersColl.getResourceByNum(i);
            ImageView curButton = new ImageView(getActivity());
            curButton.setTag(new Integer(i));

            curButton.setImageDrawable(curFilter.getButtonImage());


            curButton.setOnClickListener(this);


            // A saved index that matches no filter leaves m_curView null, and the cancel button is
            // selected below.
            if (i == appliedFilterNum) {
                m_curView = curButton;
            }


            rootLayout.addView(curButton, buttonParam);
            // Keyed by button view so onClick can map the tapped view back to its filter.
            m_tolbarBottons.put(curButton, curFilter);
        }
        if (m_curView == null) m_curView = m_cancelFilterBtn;
        m_curView.setSelected(true);
        return v;
    }

    @Override
    public void onDestroy() {
        // Quits the executor's looper; messages still queued are dropped.
        mFilterExecutor.quit();
        super.onDestroy();
    }
}
