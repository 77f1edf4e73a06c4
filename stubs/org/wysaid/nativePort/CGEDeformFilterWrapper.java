package org.wysaid.nativePort;

/**
 * Stand-in for wysaid android-gpuimage-plus' CGEDeformFilterWrapper, a native GL mesh-deform
 * filter. Its native library is built for Android devices only and can't be had here, so create()
 * answers null, as the real one does when the filter can't be made; its callers then leave the
 * picture undeformed. No instance is ever made, so the members below are never reached.
 */
public class CGEDeformFilterWrapper {
    private CGEDeformFilterWrapper() {
    }

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return null;
    }

    public void setUndoSteps(int steps) {
    }

    public long getNativeAddress() {
        return 0;
    }

    public void restore() {
    }

    public void release(boolean withFilter) {
    }

    public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height,
                              float radius, float intensity) {
    }
}
