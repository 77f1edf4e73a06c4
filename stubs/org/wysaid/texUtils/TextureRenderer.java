package org.wysaid.texUtils;

/** Stand-in for wysaid android-gpuimage-plus' TextureRenderer (native GL library, not served): only its Viewport. */
public class TextureRenderer {
    /** The area of the view a picture is drawn in, in pixels. */
    public static class Viewport {
        public int width;
        public int height;

        public Viewport(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
