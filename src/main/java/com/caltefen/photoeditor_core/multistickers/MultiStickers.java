/*
 * Overlays a stack of sticker images on a picture with OpenGL ES 2.0 and lets the user add, pick,
 * transform and delete them. A toolbar built from the sticker collection stores a pending bitmap
 * on click, and the next applyFilter turns it into a texture and appends an AnAppliedPictire 0.01
 * above the current top in z. applyFilter then renders into the destination texture: first the
 * base picture, then each sticker in list order, with the last one drawn with a selection frame
 * and close icon when it is selected and focus drawing is on. Single taps are unprojected into GL
 * space and either move the topmost sticker under the finger to the list end or delete the
 * selected sticker when its close icon is hit. The list's last element is the one the scale, angle
 * and move hooks edit, so list order is both draw order and selection.
 */
package com.caltefen.photoeditor_core.multistickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.GestureDetectorCompat;

import com.caltefen.photoeditor_core.Logs;
import com.caltefen.photoeditor_core.PhotoEditorActivity;
import com.caltefen.photoeditor_core.R;
import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.touchmanaged.FocusableEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.IFocusableEnhance;
import com.caltefen.photoeditor_core.renderer.IPictureUpdater;
import com.caltefen.photoeditor_core.renderer.IPicturesToolsCollection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as the click listener for every toolbar button it creates, and overrides the superclass's
 * scale, angle and move hooks to push gesture results into the last applied sticker.
 */
public class MultiStickers extends FocusableEnhance implements IMultiStikers, IFocusableEnhance, View.OnClickListener {

    /**
     * Z step between stacked stickers: each new or re-picked sticker sits this far above the
     * current top. The frame and close icon sit this plus 0.001 above the top, which puts them
     * nearer the camera at z = 1.
     */
    private static final float BASE_STIKERS_DIST = 0.01F;
    /**
     * Divisor for the close icon's half extents and its shift from the sticker corner. For an icon
     * 60 GL units wide, the quad spans ±40, so it is 80 wide.
     */
    private static final float ICON_SCALE = 1.5F;

    /**
     * Samples the bound texture unchanged at the interpolated coordinate.
     */
    protected static final String normalDrawingFragmentShader =
            "precision highp float;" +
                    "varying highp vec2 textureCoordinate;" +
                    "uniform sampler2D inputImageTexture;" +

                    "void main()" +
                    "{" +
                    "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
                    "}";

    /**
     * Transforms each vertex by uMVPMatrix and passes the texture coordinate through.
     */
    protected static final String normalDrawingVertexShader =
            "attribute vec4 position;" +
                    "attribute vec4 inputTextureCoordinate;" +
                    "uniform mat4 uMVPMatrix;" +

                    "varying vec2 textureCoordinate;" +

                    "void main()" +
                    "{" +
                    "gl_Position =  uMVPMatrix * position;" +
                    "textureCoordinate = inputTextureCoordinate.xy;" +
                    "}";


    /**
     * Paints a flat white at alpha 0.1, giving a faint highlight over the selected sticker's
     * rectangle.
     */
    protected static final String selectionFrameFragmentShader =
            "void main()" +
                    "{" +
                    "gl_FragColor = vec4(1.0, 1.0, 1.0, 0.1);" +
                    "}";

    /**
     * Takes a position only, with no texture coordinates, because the frame is a solid fill.
     */
    protected static final String selectionFrameVertexShader =
            "attribute vec4 position;" +
                    "uniform mat4 uMVPMatrix;" +

                    "void main()" +
                    "{" +
                    "gl_Position = uMVPMatrix * position;" +
                    "}";

    private final String FILTER_NAME = "multysticker";
    private final int FILTER_ID = 40000;

    /**
     * Key under which getFilterOptions exports and setFilterOptions accepts the applied sticker
     * list.
     */
    private final String APPLIED_STICKERS_ARRAY_PARAM ="appliedStickers";


    private IStickersCollection m_stickersColl;

    /**
     * Tool ID of the sticker picked in the toolbar, stored on the new picture in applyFilter and
     * then reset to -1.
     */
    private int m_addedStickerID;

    /**
     * Stays -1 until initialize links the frame program.
     */
    private int m_selectionFrameProgram;

    //список  примененных стикеров, последний в списке будет тем, с которым работаем
    private List<AnAppliedPictire> m_appliedStickers;

    /**
     * Maps each toolbar ImageView to its sticker so onClick can find the sticker from the clicked
     * view; insertion order follows the toolbar order.
     */
    private LinkedHashMap<ImageView, ISticker> m_tolbarBottons;
    private View m_curView;
    private View mToolBarView;
    /**
     * Bitmap waiting to be uploaded by createStickerTexture. A non-null value at the start of
     * applyFilter means a sticker is pending addition; it is recycled and nulled right after
     * upload.
     */
    private Bitmap m_stickerBitmap;
    /**
     * True while the list's last sticker is selected for editing. It gates the gesture hooks, the
     * frame drawing and the close-icon hit test.
     */
    private boolean m_isSelected;

    private GestureDetectorCompat m_tapDetector;
    /**
     * Screen offset from setMouseParams, used to flip a touch's y into window coordinates with the
     * origin at the bottom.
     */
    private float m_scrOffsetY;

    /**
     * Projection, view, model and MVP matrices are allocated in the first applyFilter, so a tap
     * before then finds the view matrix null and is ignored. The model and MVP matrices are
     * scratch, overwritten by every draw.
     */
    private float[] m_stkProjMtx;
    private float[] m_stkViewMtx;
    private float[] m_stkModelMtx;
    private float[] m_stkMVPMtx;

    /**
     * Close icon placement, rebuilt for each frame draw and each hit test.
     */
    private float[] m_closeIconModel;
    private float[] m_closeIconMVP;

    /**
     * Decoded in initialize, then uploaded as m_closeIconTexture and recycled in the first
     * applyFilter.
     */
    private Bitmap m_closeIcon;
    /**
     * Close icon size in GL units, set in the first applyFilter. The icon quad is degenerate while
     * these are zero.
     */
    private float m_closeIconWidth;
    private float m_closeIconHeight;
    /**
     * Four xyz vertices in triangle-strip order: v0(-w,-h), v1(-w,+h), v2(+w,-h), v3(+w,+h),
     * centred on the origin with one shared z.
     */
    private float[] m_closeIconCoords;
    /**
     * Direct native-order copy of m_closeIconCoords handed to glVertexAttribPointer;
     * setCloseIconCoords rebuilds it.
     */
    private FloatBuffer m_cICoords;
    private int m_closeIconTexture;

    /**
     * Only sets sentinels and collections; every GL object is created later in initialize and
     * applyFilter, which run with a GL context.
     */
    public MultiStickers(Context context, IStickersCollection stickersColl, IPictureUpdater updater) {
        super(context);
        m_addedStickerID = -1;
        m_selectionFrameProgram = -1;
        m_stickerBitmap = null;
        m_isSelected = false;
        m_scrOffsetY = 0.0F;
        m_closeIcon = null;
        m_closeIconWidth = 0.0F;
        m_closeIconHeight = 0.0F;
        m_closeIconCoords = new float[12];
        m_closeIconTexture = -1;

        mToolBarView = null;
        setUpdeter(updater);

        m_tolbarBottons = new LinkedHashMap<>();
        m_stickersColl = stickersColl;
        m_appliedStickers = new ArrayList<>();
        // Fed by setMouseParams; its listener runs the tap selection logic.
        m_tapDetector = new GestureDetectorCompat(m_context, new TapGestureDetectorListener());
    }

    /**
     * Builds the close icon's model matrix at a corner of the selected sticker. It takes vertex 2
     * of the sticker quad (elements 6 and 7), moves it by m_stkModelMtx, offsets it by the icon
     * half size rotated with the sticker, then places the icon there at frame depth.
     */
    private float[] createCloseIconModelMatrix(){
        // Returns a fresh unfilled matrix when nothing is selected; both callers reach this method
        // only while m_isSelected is true.
        if (!m_isSelected) return new float[16];
        //Точка в которой будем размещать иконку удаления стикера в 2 координатах
        float[] position = new float[]{m_appliedStickers.get(m_appliedStickers.size() - 1).getMainCoords()[6],
                m_appliedStickers.get(m_appliedStickers.size() - 1).getMainCoords()[7], 1.0F, 1.0F};

        // Relies on m_stkModelMtx still holding the sticker transform from the latest draw;
        // drawSelectedSticker sets it for the frame just before calling this.
        Matrix.multiplyMV(position, 0,  m_stkModelMtx, 0, position, 0);

        //Находим точку для новой позиции иконки удаления стикера
        float[] shiftVec =  new float[]{m_closeIconWidth / ICON_SCALE, m_closeIconHeight / ICON_SCALE, 1.0F, 1.0F};

        float[] vectorModel = new float[16];

        Matrix.setIdentityM(vectorModel, 0);
        Matrix.rotateM(vectorModel, 0, m_appliedStickers.get(m_appliedStickers.size() - 1).getAngle(),
                0.0F, 0.0F, 1.0F);
        // Rotates the icon's half-size offset by the sticker angle so the icon keeps its position
        // relative to the corner when the sticker turns.
        Matrix.multiplyMV(shiftVec, 0, vectorModel, 0, shiftVec, 0);

        // Moves the icon centre right and down by its half size, so with angle 0 and ±40 half
        // extents the centre lands at (vx + 40, vy - 40) and the icon's corner touches the sticker
        // vertex.
        position[0] += shiftVec[0];
        position[1] -= shiftVec[1];


        Matrix.setIdentityM(vectorModel, 0);
        // The icon uses the same z as the selection frame, the top sticker's z plus 0.011.
        Matrix.translateM(vectorModel, 0, position[0], position[1],
                m_appliedStickers.get(m_appliedStickers.size() - 1).getMainCoords()[2] + BASE_STIKERS_DIST + .001F);
        Matrix.rotateM(vectorModel, 0,  -m_appliedStickers.get(m_appliedStickers.size() - 1).getAngle(),
                0.0F, 0.0F, 1.0F);

        return vectorModel;
    }

    /**
     * Uploads m_stickerBitmap, which the caller must set beforehand and recycle afterwards, into a
     * new linear-filtered, edge-clamped texture on unit 6. Returns the texture name; the texture
     * stays bound.
     */
    private int createStickerTexture(){
        IntBuffer tex = IntBuffer.allocate(1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 6);

        GLES20.glGenTextures(1, tex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.get(0));

        //magnification filter
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //minification filter
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge in S axis
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // Clamp to edge in T axis
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_stickerBitmap, 0);

        // Waits until the upload has completed before the caller recycles the bitmap.
        GLES20.glFinish();

        return tex.get(0);
    }

    /**
     * Draws the source picture as a full quad into the current framebuffer with the canvas
     * geometry and MVP from params. params.srcTexture serves both as the texture-unit offset and
     * as the index into texArray.
     */
    private void drawBaseTexture(IGLBasePictureFilter.FilterParams params){
        GLES20.glUseProgram(m_glProgram);

        int vPosition = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, params.canvasCoords);

        // first texture
        int sTexture = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
        GLES20.glUniform1i(sTexture, params.srcTexture);

        int inputTextureCoordinate = GLES20.glGetAttribLocation(m_glProgram,"inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);

        GLES20.glVertexAttribPointer(
                inputTextureCoordinate, 2,
                GLES20.GL_FLOAT, false,
                0,
                params.texCoords);

        int uMVPMatrix = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, params.mvpMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glFinish();

        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);
        GLES20.glDisableVertexAttribArray(vPosition);

        GLES20.glFinish();

        GLES20.glUseProgram(0);
    }

    private void drawNormalSticker(IGLBasePictureFilter.FilterParams params, AnAppliedPictire sticker, boolean isCurrent){
        //TODO: need to optimize
        ByteBuffer eBuffer = ByteBuffer.allocateDirect(48);
        // A direct native-order buffer of 48 bytes holds 12 floats, the four xyz vertices of the
        // sticker quad, in the layout glVertexAttribPointer reads with stride 12.
        eBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer stickerCoords = eBuffer.asFloatBuffer();
        stickerCoords.put(sticker.getMainCoords());
        stickerCoords.position(0);

        // Switches to ONE, ONE_MINUS_SRC_ALPHA for sticker texels and restores SRC_ALPHA,
        // ONE_MINUS_SRC_ALPHA at the end, so other drawing keeps the usual blend state.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUseProgram(m_glProgram);

        int vPosition = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, stickerCoords);

        int sTexture = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sticker.getTextureID());
        GLES20.glUniform1i(sTexture, 6);

        params.texCoords.position(0);

        int inputTextureCoordinate = GLES20.glGetAttribLocation(m_glProgram,"inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);

        GLES20.glVertexAttribPointer(
                inputTextureCoordinate, 2,
                GLES20.GL_FLOAT, false,
                0,
                params.texCoords);

        int lastInd = m_appliedStickers.size() -1;

        Matrix.setIdentityM(m_stkModelMtx, 0);

        // The matrix is applied right to left: the vertex is rotated by -angle, translated by
        // (offsetX, -offsetY), then scaled, translation included. With scale 2 and offset (10, 5),
        // vertex (1, 0) becomes (22, -10).
        Matrix.scaleM(m_stkModelMtx,0, sticker.getScale(), sticker.getScale(), 1.0F);
        // The current sticker is pushed 0.01 above the top sticker's z, so it stays in front of
        // the rest; the others get no extra z.
        Matrix.translateM(m_stkModelMtx,0, sticker.getOffsetX(), -sticker.getOffsetY(),
                isCurrent ? m_appliedStickers.get(lastInd).getMainCoords()[2] + .01F : 0.0F);
        Matrix.rotateM(m_stkModelMtx,0, -sticker.getAngle(), 0.0F, 0.0F, 1.0F);

        // MVP = projection · view · model, built in two steps that reuse m_stkMVPMtx.
        Matrix.multiplyMM(m_stkMVPMtx, 0, m_stkViewMtx, 0, m_stkModelMtx, 0);
        Matrix.multiplyMM(m_stkMVPMtx, 0, m_stkProjMtx, 0, m_stkMVPMtx, 0);

        int uMVPMatrix = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, m_stkMVPMtx, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glFinish();

        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);
        GLES20.glDisableVertexAttribArray(vPosition);

        GLES20.glUseProgram(0);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Draws the current sticker raised, then the translucent frame over the same quad slightly
     * higher, then the close icon at its corner. All three passes share texture unit 6 and the
     * shared texture-coordinate buffer.
     */
    private void drawSelectedSticker(IGLBasePictureFilter.FilterParams params, AnAppliedPictire curSticker){
        drawNormalSticker(params, curSticker, true);

        //TODO: need to optimize
        ByteBuffer eBuffer = ByteBuffer.allocateDirect(48);
        eBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer stickerCoords = eBuffer.asFloatBuffer();
        stickerCoords.put(curSticker.getMainCoords());
        stickerCoords.position(0);

        //рисуем рамку выделения
        GLES20.glUseProgram(m_selectionFrameProgram);

        // The frame reuses the sticker's own quad, so it covers the sticker rectangle exactly.
        int vPosition = GLES20.glGetAttribLocation(m_selectionFrameProgram, "position");
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, stickerCoords);

        int lastInd = m_appliedStickers.size() -1;

        Matrix.setIdentityM(m_stkModelMtx, 0);

        Matrix.scaleM(m_stkModelMtx,0, curSticker.getScale(), curSticker.getScale(), 1.0F);
        // At 0.011 above the top, the frame lies just in front of the raised sticker at 0.01.
        Matrix.translateM(m_stkModelMtx,0, curSticker.getOffsetX(), -curSticker.getOffsetY(),
                m_appliedStickers.get(lastInd).getMainCoords()[2] + BASE_STIKERS_DIST + .001F);
        Matrix.rotateM(m_stkModelMtx,0,  -curSticker.getAngle(), 0.0F, 0.0F, 1.0F);

        Matrix.multiplyMM(m_stkMVPMtx, 0, m_stkViewMtx, 0, m_stkModelMtx, 0);
        Matrix.multiplyMM(m_stkMVPMtx, 0, m_stkProjMtx, 0, m_stkMVPMtx, 0);

        int uMVPMatrix = GLES20.glGetUniformLocation(m_selectionFrameProgram, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, m_stkMVPMtx, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(vPosition);

        GLES20.glUseProgram(0);
        //конец рисования рамки

        //рисуем иконку закрытия стике
        GLES20.glUseProgram(m_glProgram);

        // The close icon quad comes from m_cICoords, centred on the origin and placed by the icon
        // model matrix.
        vPosition = GLES20.glGetAttribLocation(m_glProgram, "position");
        GLES20.glEnableVertexAttribArray(vPosition);
        GLES20.glVertexAttribPointer(vPosition, 3, GLES20.GL_FLOAT, false, 12, m_cICoords);

        int sTexture = GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_closeIconTexture);
        GLES20.glUniform1i(sTexture, 6);

        // The texture-coordinate buffer is shared with the earlier passes, so it is rewound before
        // it is bound again.
        params.texCoords.position(0);

        int inputTextureCoordinate = GLES20.glGetAttribLocation(m_glProgram,"inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(inputTextureCoordinate);

        GLES20.glVertexAttribPointer(
                inputTextureCoordinate, 2,
                GLES20.GL_FLOAT, false,
                0,
                params.texCoords);

        // Must come after the frame setup above, because createCloseIconModelMatrix reads the
        // frame's m_stkModelMtx.
        m_closeIconModel = createCloseIconModelMatrix();

        Matrix.multiplyMM(m_closeIconMVP, 0, m_stkViewMtx, 0, m_closeIconModel, 0);
        Matrix.multiplyMM(m_closeIconMVP, 0, m_stkProjMtx, 0, m_closeIconMVP, 0);

        uMVPMatrix = GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, m_closeIconMVP, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glFinish();

        GLES20.glDisableVertexAttribArray(inputTextureCoordinate);
        GLES20.glDisableVertexAttribArray(vPosition);

        GLES20.glUseProgram(0);
        //конец рисования крестика(иконки удаления)
    }

    //вернет -1  если не находит таких и нумер наверху если найдет
    private  int getSelectedStickerNum(float x_Pos, float y_Pos){
        // Hit test in each sticker's local space, with a scale, translate and rotate built from
        // the sticker's fields and then inverted. Returns -1 for an empty list or no hit.
        int result = -1;
        AnAppliedPictire maxPictire = null;
        float[] modelMtx = new float[16];
        for(int i = 0; i < m_appliedStickers.size(); i++){
            AnAppliedPictire curPictire = m_appliedStickers.get(i);

            Matrix.setIdentityM(modelMtx, 0);
            Matrix.scaleM(modelMtx,0, curPictire.getScale(), curPictire.getScale(),1.0F);
            Matrix.translateM(modelMtx,0, curPictire.getOffsetX(), curPictire.getOffsetY(), 0.0F);
            Matrix.rotateM(modelMtx, 0, curPictire.getAngle(), 0.0F, 0.0F, 1.0F);

            // Inverting the model matrix maps the touch point back onto the untransformed quad, so
            // an axis-aligned bounds check serves rotated stickers.
            Matrix.invertM(modelMtx, 0, modelMtx, 0);

            float[] point = new float[]{x_Pos, y_Pos, 1.0F, 1.0F };
            Matrix.multiplyMV(point, 0, modelMtx, 0, point, 0);

            // The x range runs from element 0 to element 6. The y bounds are negated elements 1
            // and 10, so y is compared with the sign flipped.
            if((point[0] >= curPictire.getMainCoords()[0]) && (point[0] <= curPictire.getMainCoords()[6]) &&
                    (point[1] <= -curPictire.getMainCoords()[1]) && (point[1] >= -curPictire.getMainCoords()[10])){
                // Among overlapping hits, the one with the larger z (the topmost) wins; equal z
                // keeps the earlier index.
                if(maxPictire == null){
                    maxPictire = curPictire;
                    result = i;
                } else {
                    if(maxPictire != null && curPictire.getMainCoords()[2] > maxPictire.getMainCoords()[2]){
                        maxPictire = curPictire;
                        result = i;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps a point into the close icon's local space through the inverted icon model and checks it
     * against the icon quad. As a side effect it refreshes m_closeIconModel.
     */
    private boolean isStickerClosed(float x_Pos, float y_Pos) {

        float[] modelMtx = new float[16];
        m_closeIconModel = createCloseIconModelMatrix();
        Matrix.invertM(modelMtx, 0, m_closeIconModel, 0);
        // y is negated here, matching the flipped y bounds used in the check below.
        float[] point = new float[]{x_Pos, -y_Pos, 1.0F, 1.0F };
        Matrix.multiplyMV(point, 0, modelMtx, 0, point, 0);

        return (point[0] >= m_closeIconCoords[0]) && (point[0] <= m_closeIconCoords[6]) &&
                (point[1] <= -m_closeIconCoords[1]) && (point[1] >= -m_closeIconCoords[10]);
    }

    /**
     * Handles single taps only; other gestures go to the superclass through setMouseParams.
     */
    private class TapGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Unprojects the tap into GL space and selects, raises or deletes a sticker. It returns
         * false only before the first applyFilter has created the view matrix.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float widthInPixels = (float)e.getX();
            // Window y grows upward, so the touch y is subtracted from the screen offset.
            float heightInPixels = m_scrOffsetY - (float)e.getY();

            float[] nearPostion = new float[4];
            float[] modelMtx = new float[16];

            Matrix.setIdentityM(modelMtx, 0);
            Matrix.scaleM(modelMtx,0,1.0F, 1.0F, 1.0F);

            // Guards taps that arrive before applyFilter has allocated the matrices.
            if((m_stkViewMtx == null) || (m_stkViewMtx.length != 16)){
                return false;
            }

            Matrix.multiplyMM(modelMtx, 0, m_stkViewMtx, 0, modelMtx, 0);

            float z = getWinZ(widthInPixels, heightInPixels, m_stkProjMtx, modelMtx);

            // Viewport for gluUnProject, taken from the superclass fields imgX0, imgY0, viewPortW
            // and viewPortH.
            int[] vp = new int[]{imgX0, imgY0, viewPortW, viewPortH};

            GLU.gluUnProject(widthInPixels, heightInPixels, z, modelMtx, 0,
                    m_stkProjMtx, 0, vp, 0, nearPostion, 0);
            // nearPostion now holds the tap in world coordinates, with the view applied and no
            // sticker transform.
            int sticker_num = getSelectedStickerNum(nearPostion[0], nearPostion[1]);
            if(sticker_num != -1) {
                int lastInd = m_appliedStickers.size() -1;
                AnAppliedPictire curPicture;
                // A hit below the top is moved to the list end and lifted just above the old top.
                // With the top at z 0.03, the picked sticker gets 0.04 on all four vertices.
                if(sticker_num != lastInd){

                    float newZ = 0.01F + m_appliedStickers.get(lastInd).getMainCoords()[2];

                    curPicture = m_appliedStickers.remove(sticker_num);

                    curPicture.getMainCoords()[0*3+2] = curPicture.getMainCoords()[1*3+2] =
                    curPicture.getMainCoords()[2*3+2] =curPicture.getMainCoords()[3*3+2] = newZ;

                    m_appliedStickers.add(curPicture);
                } else {
                    curPicture = m_appliedStickers.get(sticker_num);
                }

                // The icon quad takes its z from the sticker's vertex 3 (element 11).
                setCloseIconCoords(curPicture.getMainCoords()[6], curPicture.getMainCoords()[7],
                        curPicture.getMainCoords()[11]);

                // Syncs the superclass transform with the picked sticker so the next gesture
                // continues from its state. Offsets are doubled here because onRectangleMove
                // stores half the superclass offset.
                setOffset(curPicture.getOffsetX() * 2.0F, curPicture.getOffsetY() * 2.0F);
                setScale(curPicture.getScale());
                setAngle(curPicture.getAngle());
                m_isSelected = true;
            } else {
                // On a miss, a hit on the selected sticker's close icon deletes that sticker, the
                // list end. Any miss clears the selection.
                if((m_isSelected) && isStickerClosed(nearPostion[0], nearPostion[1])){
                    m_appliedStickers.remove(m_appliedStickers.size() - 1);

                }
                m_isSelected = false;
                // Reports the inactive state once the last sticker is gone.
                if((mChngStateListener != null) && (m_appliedStickers.size() == 0))
                    mChngStateListener.OnChangedState(false);

                m_updater.repaint();
            }

            return true;

        }
    }

    /**
     * Rebuilds the close icon quad around the origin with half extents width/1.5 and height/1.5 at
     * depth z, then refreshes the direct buffer m_cICoords from it.
     */
    private void setCloseIconCoords(float x, float y, float z){
        m_closeIconCoords[3*3+2] = m_closeIconCoords[2*3+2] =
        m_closeIconCoords[1*3+2] =
        m_closeIconCoords[0*3+2] = z;

        m_closeIconCoords[0*3+0] = m_closeIconCoords[1*3+0] =
                -m_closeIconWidth / ICON_SCALE;

        m_closeIconCoords[0*3+1] = m_closeIconCoords[2*3+1] =
                -m_closeIconHeight / ICON_SCALE;

        m_closeIconCoords[3*3+0] = m_closeIconCoords[2*3+0] =
                m_closeIconWidth / ICON_SCALE;

        m_closeIconCoords[1*3+1] = m_closeIconCoords[3*3+1] =
                m_closeIconHeight / ICON_SCALE;


        // Four bytes per float for the 12 coordinates, in native order as OpenGL expects.
        ByteBuffer eBuffer = ByteBuffer.allocateDirect(m_closeIconCoords.length * 4);
        eBuffer.order(ByteOrder.nativeOrder());
        m_cICoords = eBuffer.asFloatBuffer();
        m_cICoords.put(m_closeIconCoords);
        m_cICoords.position(0);

    }

    /**
     * Must run on the GL thread before the first applyFilter, which reads m_closeIcon and would
     * fail if it had not been decoded.
     */
    @Override
    public void initialize() {
        super.initialize();

        // First the textured program used for the base picture, stickers and close icon.
        m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, normalDrawingVertexShader);
        m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, normalDrawingFragmentShader);

        m_glProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(m_glProgram, m_vertexShader);
        GLES20.glAttachShader(m_glProgram, m_fragmentShader);
        GLES20.glLinkProgram(m_glProgram);

        // The shader fields are reused, so after initialize they hold the frame shaders.
        m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, selectionFrameVertexShader);
        m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, selectionFrameFragmentShader);

        m_selectionFrameProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(m_selectionFrameProgram, m_vertexShader);
        GLES20.glAttachShader(m_selectionFrameProgram, m_fragmentShader);
        GLES20.glLinkProgram(m_selectionFrameProgram);

        m_closeIcon = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.close_icon);
    }


    /**
     * Returns no button image of its own.
     */
    @Override
    public Drawable getButtonImage() {
        return null;
    }

    @Override
    public String getFilterName() {
        return FILTER_NAME;
    }

    @Override
    public int getToolID() {
        return FILTER_ID;
    }

    @Override
    public View getToolBar() {
        return mToolBarView;
    }


    /**
     * Adds a one-row, stretched TableLayout to the root's button container, with one ImageView per
     * sticker in collection order. Each button is registered in m_tolbarBottons, and root is kept
     * as the toolbar view.
     */
    @Override
    public View createToolBar( View root) {
        LinearLayout horizontalScrollView = root.findViewById(R.id.phedt_toolbar_buttons_lo);
        TableLayout rt = new TableLayout(m_context);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rt.setLayoutParams(params);
        rt.setStretchAllColumns(true);

        horizontalScrollView.addView(rt);

        TableRow row = new TableRow(m_context);
        row.setLayoutParams(params);

        rt.addView(row);

        TableRow.LayoutParams props = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        int margin = (int) m_context.getResources().getDimension(R.dimen.photoeditor_buttons_margin_2);
        props.setMargins(margin, margin, 0, margin);

        int stiLen = m_stickersColl.getToolCount();

        for (int i = 0; i < stiLen; i++) {
            ISticker pt = m_stickersColl.getStickerByNum(i);
            ImageView imageView = new ImageView(m_context);

            Drawable draw;
            // Every fifth button (indices 4, 9, 14 …) is marked premium and gets the premium badge
            // layered at the top right at 60% size.
            if (i != 0 && (i + 1) % 5 == 0) {
                pt.setPremium(true);
                Drawable image = pt.getButtonImage();
                ScaleDrawable out = new ScaleDrawable(AppCompatResources.getDrawable(m_context, R.drawable.premium_icon), Gravity.TOP | Gravity.RIGHT, .6f, .6f);
                out.getDrawable().setLevel(1);
                draw = new LayerDrawable(new Drawable[]{image, out});
            }else {
                draw = pt.getButtonImage();
            }
            imageView.setImageDrawable(draw);

            imageView.setOnClickListener(this);

            row.addView(imageView, props);
            m_tolbarBottons.put(imageView, pt);
        }

        mToolBarView = root;
        return root;
    }

    /**
     * Exports the live list itself inside the Pair, so later changes to it remain visible through
     * the returned value.
     */
    @Override
    public Pair<String, Object>[] getFilterOptions() {
        return new Pair[]{new Pair(APPLIED_STICKERS_ARRAY_PARAM, m_appliedStickers)};
    }

    /**
     * Null clears all stickers and the selection. Otherwise only the first pair is read, and its
     * list is adopted by reference when the key matches.
     */
    @Override
    public void setFilterOptions(Pair<String, Object>[] params) {
        if(params == null) {
            m_appliedStickers.clear();
            m_isSelected = false;
            return;
        }
        if(params[0].first.equals(APPLIED_STICKERS_ARRAY_PARAM))
            m_appliedStickers = (ArrayList<AnAppliedPictire>)params[0].second;
    }


    /**
     * Queues the clicked sticker for addition; the next applyFilter uploads it and places it on
     * top.
     */
    @Override
    public void onClick(View v) {
        if(m_curView == v)
            return;

        ISticker sticker = m_tolbarBottons.get(v);
        boolean isRandom = true;
        PhotoEditorActivity activity = null;
        // Only when the context is PhotoEditorActivity are premium stickers gated behind the
        // paywall and the try event sent; any other context adds the sticker straight away.
        if (m_context instanceof PhotoEditorActivity) {
            activity = (PhotoEditorActivity) m_context;
            if (sticker.isPremium() && !activity.isPremiumMode()) {
                activity.showPaywall();
                return;
            }
            isRandom = activity.isRandomStickers;
        }
        if (isRandom && activity != null) {
            activity.sendFirebaseEvent("try_" + sticker.getStickerName(), sticker.getStickerName());
        }

        if(m_curView != null){
            ((View)m_curView).setSelected(false);
        }

        // Setting the pending bitmap and ID is what makes the repaint below add the sticker.
        m_stickerBitmap = sticker.getSticker();
        m_addedStickerID = sticker.getToolID();

        Logs.getInstance().toolInstanceSelected("Stickers", sticker.getStickerName());

        m_updater.repaint();

        if(mChngStateListener != null)
            mChngStateListener.OnChangedState(true);
    }

    /**
     * The gesture hooks change only the last sticker and only while it is selected.
     */
    @Override
    protected void onScaleChanged(float scale) {
        if(!m_isSelected) return;
        m_appliedStickers.get(m_appliedStickers.size() - 1).setScale(scale);
    }

    @Override
    protected void onRectAngleChanged(float angle) {
        if(!m_isSelected) return;
        m_appliedStickers.get(m_appliedStickers.size() - 1).setAngle(angle);
    }

    @Override
    protected void onRectangleMove(float dx, float dy) {
        if(!m_isSelected) return;
        // Stores half the superclass offset, the counterpart of the doubling done when a sticker
        // is picked.
        m_appliedStickers.get(m_appliedStickers.size() - 1).setOffset(getOffsetX() / 2.0F, getOffsetY() / 2.0F);
    }

    /**
     * Renders the base picture plus every sticker into params.destTexture. It also adds a pending
     * sticker and builds the GL resources on the first call.
     */
    @Override
    public void applyFilter(IGLBasePictureFilter.FilterParams params) {
        setImageParams(params.viewPortX0, params.viewPortY0, params.viewPortWidth, params.viewPortHeight,
                params.texWidth, params.texHeight);

        // GL units per texel. With glWidth 2 and texWidth 1000 the ratio is 0.002, so a 500-pixel
        // bitmap comes out 1.0 unit wide.
        float currentWidthRatio = params.glWidth / params.texWidth;
        float currentHeightRatio = params.glHeight / params.texHeight;

        float scaleFactor = getScale();

        setGl2ScrWidthFactor(currentWidthRatio);
        setGl2ScrHeightFactor(currentHeightRatio);

        // One-time setup while m_needInit is set: matrices, camera, the close-icon texture, and
        // fresh textures for stickers already in the list, such as ones adopted through
        // setFilterOptions.
        if(m_needInit) {
            m_needInit = false;

            m_stkProjMtx = new float[16];
            m_stkViewMtx = new float[16];
            m_stkModelMtx = new float[16];
            m_stkMVPMtx = new float[16];
            m_closeIconMVP = new float[16];


            // The orthographic projection is centred on the origin and spans the GL size, with z
            // from -10 to 10.
            Matrix.orthoM(m_stkProjMtx, 0,
                    -params.glWidth / 2f, params.glWidth / 2f,
                    -params.glHeight / 2f, params.glHeight / 2f, -10.0F, 10.0F);

            // The camera sits at z = 1 looking at the origin with y up, so a larger z is nearer
            // the viewer.
            Matrix.setLookAtM(m_stkViewMtx, 0,
                    0.0F, 0.0F, 1.0F,
                    0.0F, 0.0F, 0.0F,
                    0.0F, 1.0F, 0.0F);

            Matrix.scaleM(m_stkModelMtx,0,scaleFactor, scaleFactor,1.0F);

            m_closeIconModel = new float[16];
            Matrix.setIdentityM(m_closeIconModel, 0);
            Matrix.multiplyMM(m_closeIconMVP, 0, m_stkViewMtx, 0, m_closeIconModel, 0);
            Matrix.multiplyMM(m_closeIconMVP, 0, m_stkProjMtx, 0, m_closeIconMVP, 0);

            IntBuffer tex = IntBuffer.allocate(1);

            int dx = m_closeIcon.getWidth();
            int dy = m_closeIcon.getHeight();

            m_closeIconWidth = ((float)dx) * currentWidthRatio;
            // Height keeps the bitmap's aspect ratio: a 64×32 icon at ratio 0.5 becomes 32×16.
            m_closeIconHeight = m_closeIconWidth / (((float)dx) / ((float)dy));

            GLES20.glGenTextures(1, tex);
            m_closeIconTexture = tex.get(0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_closeIconTexture);

            //magnification filter
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //minification filter
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamp to edge in S axis
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            // Clamp to edge in T axis
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_closeIcon, 0);
            GLES20.glFinish();

            // The pixels now live in the texture, so the bitmap is freed.
            m_closeIcon.recycle();
            m_closeIcon = null;

            // Each stored sticker's bitmap is fetched again by ID from the collection, uploaded
            // and recycled, reusing m_stickerBitmap as the hand-off.
            if(m_appliedStickers.size() > 0){
                for( AnAppliedPictire stk : m_appliedStickers){
                    m_stickerBitmap = m_stickersColl.getStickerByID(stk.getId()).getSticker();

                    stk.setTextureID(createStickerTexture());

                    GLES20.glFinish();

                    m_stickerBitmap.recycle();
                    m_stickerBitmap = null;
                }
            }
        }


        // Recomputed on every call so changes in GL size take effect.
        Matrix.orthoM(m_stkProjMtx, 0,
                -params.glWidth / 2f, params.glWidth / 2f,
                -params.glHeight / 2f, params.glHeight / 2f, -10.0F, 10.0F);

        //Проверяем если что, загружаем текстуру
        if(m_stickerBitmap != null){

            // поднимаем его кординаты по z(чтобы оно было на самом верху)
            // рисуем остальные и потом его

            int w = m_stickerBitmap.getWidth();
            // The new sticker's size is its pixel width times the width ratio, with height
            // following the aspect ratio.
            int h = m_stickerBitmap.getHeight();

            float s_width = ((float)w) * currentWidthRatio;
            float s_height = s_width / (((float)w) / ((float)h));

            int lastInd =  m_appliedStickers.size() -1;

            AnAppliedPictire newPicture = new AnAppliedPictire(2);
            // The first sticker gets z 0.01; otherwise the new one sits 0.01 above the top, for
            // example 0.04 over 0.03.
            newPicture.setCoordinates(s_width,s_height,
                    lastInd != -1 ? BASE_STIKERS_DIST + m_appliedStickers.get(lastInd).getMainCoords()[2] : BASE_STIKERS_DIST);

            newPicture.setTextureID(createStickerTexture());
            newPicture.setId(m_addedStickerID);
            m_appliedStickers.add(newPicture);

            setCloseIconCoords(newPicture.getMainCoords()[6], newPicture.getMainCoords()[7],
                    newPicture.getMainCoords()[11]);

            m_stickerBitmap.recycle();
            m_stickerBitmap = null;
            m_addedStickerID = -1;

            // Resets the superclass transform, since the new sticker starts with no offset, no
            // rotation and scale 1, and becomes the selected one.
            setOffset(0.0F, 0.0F);
            setAngle(0.0F);
            setScale(1.0F);
            m_isSelected = true;
        }



        // Draws into the destination texture through a framebuffer with depth, base picture first.
        createFrameBuferWithDepth(params.texArray.get(params.destTexture), params.texWidth, params.texHeight);
        drawBaseTexture(params);

        // All stickers except the last are drawn plainly in list order.
        for(int i=0; i < m_appliedStickers.size() - 1; i++){
            drawNormalSticker(params, m_appliedStickers.get(i), false);
        }

        // True when the list is not empty.
        if(m_appliedStickers.size() -1 != -1){
            if(m_isSelected && m_isFocusDrawing){
                drawSelectedSticker(params, m_appliedStickers.get(m_appliedStickers.size() -1));
            }else{
                drawNormalSticker(params, m_appliedStickers.get(m_appliedStickers.size() -1), false);
            }
        }


       // Frees the framebuffer once the frame is finished.
       deleteFrameBufferWithDepth();
       GLES20.glFinish();
    }

    /**
     * Stores the screen offset before feeding the tap detector, whose listener reads it. It then
     * passes the event to the superclass, which drives the scale, angle and move hooks.
     */
    @Override
    public void setMouseParams(MotionEvent event, int scrOffsetY) {
        m_scrOffsetY = scrOffsetY;
        m_tapDetector.onTouchEvent(event);
        super.setMouseParams(event, scrOffsetY);
    }
}
