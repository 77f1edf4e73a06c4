package org.wysaid.texUtils;

/** Stand-in for wysaid android-gpuimage-plus' TextureRenderer (native GL library, not served): only its Viewport. */
public class TextureRenderer {
    /** The area of the view a picture is drawn in, in pixels: its offset in the view and its size. */
    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;

        public Viewport(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
