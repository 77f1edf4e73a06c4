package org.wysaid.nativePort;

/**
 * Stand-in for wysaid android-gpuimage-plus' CGEImageHandler (a native GL image processor, not
 * served). The native filters don't exist here (see CGEDeformFilterWrapper.create), so there is no
 * filter to set or run and the picture stays as it was given.
 */
public class CGEImageHandler {
    public void setFilterWithAddres(long filterAddress) {
    }

    public void processFilters() {
    }
}
