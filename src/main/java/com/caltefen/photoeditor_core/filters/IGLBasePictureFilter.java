package com.caltefen.photoeditor_core.filters;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * A filter that draws on the GL thread: it reads texArray[srcTexture] and renders into
 * texArray[destTexture]. The index of a texture in texArray is also its texture unit.
 */
public interface IGLBasePictureFilter {

    /** Asks the renderer to rebuild its texture and matrices for a picture of the given size. */
    interface IFiltersMatrixCreator {
        void createFilterMatrix(int width, int height);
    }

    /** Told by a filter when its drawing is done. */
    interface IFilterFinisher {
        void finished();
    }

    class FilterParams {
        public int viewPortX0, viewPortY0, viewPortWidth, viewPortHeight;
        public int texWidth, texHeight;
        public int srcTexture, destTexture;
        /** The size of the picture's quad in GL units. */
        public float glWidth, glHeight;
        public List<Integer> texArray;
        public float[] mvpMatrix;
        /** 48 floats: the MVP at 0, the model-view matrix at 16 and the projection at 32. */
        public float[] filterMatrices;
        /** Four xyz vertices of a triangle strip, and their four uv pairs. */
        public FloatBuffer canvasCoords, texCoords;
        public IFiltersMatrixCreator matrixCreator;
        public String mBitmapFileName;
        public boolean useFullColor;
        public IFilterFinisher finisher;
    }

    void initialize();
    void applyFilter(FilterParams params);
    /** False when the filter fills the destination texture without drawing into it. */
    boolean isRenderingToTexRequred();
}
