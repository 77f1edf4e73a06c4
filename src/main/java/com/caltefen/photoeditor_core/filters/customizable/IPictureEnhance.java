/*
 * Contract for an adjustable picture filter that can build and return its own toolbar view, be
 * marked for reinitialization, report premium-state changes to a registered listener and hold the
 * updater it uses.
 */
package com.caltefen.photoeditor_core.filters.customizable;

import android.view.View;

import com.caltefen.photoeditor_core.filters.IPicturesFilter;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

public interface IPictureEnhance extends IPicturesFilter {

    interface OnEnchanceChangedState{
        abstract public void OnChangedState(boolean newPremium);
    }

    public View createToolBar();
    public View createToolBar(View anchor);
    public View getToolBar();
    public void reInitialize();
    public void setOnEnchanceChangedStateListener(OnEnchanceChangedState aListener);
    public void setUpdeter(IPictureUpdater aUpdeter);
}
