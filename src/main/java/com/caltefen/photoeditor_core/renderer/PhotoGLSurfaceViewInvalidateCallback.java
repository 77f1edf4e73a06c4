/*
 * A ViewModel holding one observable Boolean flag: it starts false, observers read it through
 * getSelected, and select overwrites it.
 */
package com.caltefen.photoeditor_core.renderer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PhotoGLSurfaceViewInvalidateCallback extends ViewModel {
    private final MutableLiveData<Boolean> selected = new MutableLiveData<>();

    public PhotoGLSurfaceViewInvalidateCallback() {
        // LiveData's setValue must run on the main thread, so this ViewModel has to be created
        // there.
        selected.setValue(false);
    }

    public LiveData<Boolean> getSelected() {
        return selected;
    }

    public void select(Boolean item) {
        selected.setValue(item);
    }
}
