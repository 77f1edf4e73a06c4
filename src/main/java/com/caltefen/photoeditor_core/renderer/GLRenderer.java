/*
 * Draws and edits the picture on the GLSurfaceView thread. onSurfaceCreated builds three programs
 * and seven textures, onSurfaceChanged sends message 1, and onDrawFrame chooses the slot to show
 * and draws it letterboxed with the previewed rotation and the crop outline. The slot is the
 * source, a frame being placed, a filter being tried or the committed picture. The edits
 * applyRotation, crop, addAppliedFilter and applyFrame draw off screen into a new texture, swap it
 * into slot 0, and call setPictureSize, which keeps texW/texH, the output size, m_sizes and the
 * DEST allocation in step. The public flags and the in-frame placement are read again on every
 * draw.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;

import com.caltefen.photoeditor_core.collage.CollageEnhance;
import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.frames.IGLPicturesFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor's renderer. The picture lives in textures stored top row first, in GL units 2 wide
 * and 2/aspect high around the origin. texArray[0] holds the committed picture, texArray[1] the
 * output of the filter being tried, texArray[2] the picture inside a frame and texArray[3] the
 * source picture; a texture's index is also its texture unit. Committing an operation renders into
 * a new texture and swaps it into slot 0. Results go to PhotoGLSurfaceView through msgSender.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GLRenderer";
    /**
     * Codes handed to msgSender by send(); the receiving Handler must use the same numbers.
     */
    private static final int MSG_START_HISTORY = 1, MSG_STOP_HISTORY = 2, MSG_FRAME_LOADED = 4,
            MSG_PICTURE_CROPPED = 5, MSG_RENDER = 7, MSG_FILTER_APPLIED = 8, MSG_FRAME_APPLIED = 9,
            MSG_PREVIEW_MADE = 10, MSG_SURFACE_CHANGED = 11, MSG_HISTORY_FRAME_APPLIED = 12,
            MSG_FRAME_ERROR = 13;
    /**
     * Slot indexes, also used as texture units; the frame and mask units 4 and 5 lie above them,
     * so binding those does not change what units 0 to 3 hold.
     */
    private static final int CUR = 0, DEST = 1, FRAMED = 2, SRC = 3;
    private static final int FRAME_UNIT = 4, MASK_UNIT = 5;
    /**
     * Each step multiplies or divides the in-frame scale by 1.05, so ten steps in give about 1.63.
     */
    private static final float SCALE_STEP = 1.05f;

    private static final String DRAW_VERTEX =
            "attribute vec4 position;" +
            "attribute vec2 texCoord;" +
            "uniform mat4 uMVPMatrix;" +
            "varying vec2 vTexCoord;" +
            "void main() {" +
            "gl_Position = uMVPMatrix * position;" +
            "vTexCoord = texCoord;" +
            "}";
    private static final String DRAW_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTexCoord;" +
            "uniform sampler2D texture;" +
            "void main() {" +
            "gl_FragColor = texture2D(texture, vTexCoord);" +
            "}";
    private static final String FRAME_VERTEX =
            "attribute vec4 position;" +
            "attribute vec2 frameCoord;" +
            "attribute vec2 photoCoord;" +
            "uniform mat4 uMVPMatrix;" +
            "varying vec2 vFrame;" +
            "varying vec2 vPhoto;" +
            "void main() {" +
            "gl_Position = uMVPMatrix * position;" +
            "vFrame = frameCoord;" +
            "vPhoto = photoCoord;" +
            "}";
    /** The mask's white lets the photo through; outside the photo the frame shows. */
    private static final String FRAME_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vFrame;" +
            "varying vec2 vPhoto;" +
            "uniform sampler2D frame;" +
            "uniform sampler2D mask;" +
            "uniform sampler2D photo;" +
            "void main() {" +
            "float m = texture2D(mask, vFrame).r;" +
            "if (vPhoto.x < 0.0 || vPhoto.x > 1.0 || vPhoto.y < 0.0 || vPhoto.y > 1.0) m = 0.0;" +
            "gl_FragColor = mix(texture2D(frame, vFrame), texture2D(photo, vPhoto), m);" +
            "}";
    private static final String LINE_VERTEX =
            "attribute vec4 position;" +
            "uniform mat4 uMVPMatrix;" +
            "void main() {" +
            "gl_Position = uMVPMatrix * position;" +
            "}";
    private static final String LINE_FRAGMENT =
            "precision mediump float;" +
            "void main() {" +
            "gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);" +
            "}";
    /** Texture coordinates that copy a texture into another row for row (filters, crop). */
    private static final float[] FULL_UV = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
    /** Texture coordinates of a bitmap uploaded top row first (pictures, frame, mask, icons). */
    private static final float[] BITMAP_UV = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /**
     * While null, every message is dropped.
     */
    public Handler msgSender;
    public volatile boolean canShowFrame, isHistory, frameLoadingError, makingCollage, makingPreview,
            applyFrame, showCropFrame, savePicture, isHorizFlipped, isVertFlipped;
    public volatile Bitmap resultImage;
    public int texW, texH, viewPortX0, viewPortY0, viewPortWidth, viewPortHeight;
    public volatile float totalAngle, pictureInFrameAngle, pictureInFrameScale = 1f,
            pictureInFrameOffsetX, pictureInFrameOffsetY;
    /** Shared state for the push of sizes: [7] tells that the filter changed the texture size. */
    public boolean[] m_flagsHolder = new boolean[8];
    /**
     * Set when the filter changes its output size through matrixCreator, and cleared by
     * applyFilter.
     */
    public boolean m_changeTexture;
    /** The filter output size and the source picture size. */
    public int[] m_sizes = new int[4];
    /**
     * Follows the filter output size, like m_outW and m_outH.
     */
    public int m_curTexW, m_curTexH;
    public final CropTool cropTool = new CropTool();

    /**
     * The four slots start as 0, and a 0 in slot CUR tells onDrawFrame there is nothing to draw
     * yet.
     */
    private final List<Integer> m_texArray = new ArrayList<>(Collections.nCopies(4, 0));
    private int m_drawProgram, m_frameProgram, m_lineProgram;
    /**
     * Texture names of the frame picture, the mask and the crop icon, bound on units 4, 5 and 4.
     */
    private int m_frameTex, m_maskTex, m_iconTex;
    private int m_surfaceW, m_surfaceH;
    private boolean m_surfaceCreated;
    private Bitmap m_srcBitmap;
    private String m_srcName;
    private int m_srcW, m_srcH;
    private volatile IGLBasePictureFilter m_filter;
    /**
     * m_showSrc is set by showSrcPic and cleared by applyFilter, addFrame and setDefaultValues;
     * while it is set, onDrawFrame shows SRC.
     */
    private volatile boolean m_filterInitialized, m_showSrc;
    /**
     * Size of the DEST output of the filter being tried.
     */
    private int m_outW, m_outH;
    private volatile IGLPicturesFrame m_frame;
    /**
     * Size of the FRAMED output, set by addFrame.
     */
    private int m_frameW, m_frameH;
    private boolean m_frameScalable;

    /** The source picture; the picture starts as it until the history is replayed. */
    public void setBitmap(Bitmap bitmap, String name) {
        // No GL call is made here, so this can run before the surface exists; onSurfaceCreated
        // then uploads the picture.
        m_srcBitmap = bitmap;
        m_srcName = name;
        m_srcW = texW = bitmap.getWidth();
        m_srcH = texH = bitmap.getHeight();
        m_sizes[2] = m_srcW;
        m_sizes[3] = m_srcH;
    }

    // ---------------------------------------------------------------- GLSurfaceView.Renderer

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        m_drawProgram = createProgram(DRAW_VERTEX, DRAW_FRAGMENT);
        m_frameProgram = createProgram(FRAME_VERTEX, FRAME_FRAGMENT);
        m_lineProgram = createProgram(LINE_VERTEX, LINE_FRAGMENT);
        // Seven names: slots 0 to 3, then the frame, the mask and the icon. They replace any names
        // from an earlier context.
        int[] tex = new int[7];
        GLES20.glGenTextures(tex.length, tex, 0);
        for (int i = 0; i < 4; i++)
            m_texArray.set(i, tex[i]);
        m_frameTex = tex[4];
        m_maskTex = tex[5];
        m_iconTex = tex[6];
        // The new context has no icon texture, so the next crop draw uploads the icon again.
        cropTool.m_iconChanged = true;
        // The filter's GL objects went with the old context, so the next render initializes the
        // filter again.
        m_filterInitialized = false;
        m_surfaceCreated = true;
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending: the source is added and the destination is scaled by one
        // minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // With a source already set, SRC and CUR are filled now, so the next draw has a picture.
        if (m_srcBitmap != null)
            setDefaultValues();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        m_surfaceW = width;
        m_surfaceH = height;
        send(MSG_SURFACE_CHANGED);
        // A new surface has lost the edited picture, and a start asks for the history: replay it.
        if (m_surfaceCreated || isHistory)
            send(MSG_START_HISTORY);
        // Cleared, so later size changes on the same surface send only message 11, unless
        // isHistory is set.
        m_surfaceCreated = false;
    }

    /** Draws the picture, with the tried filter, frame, rotation or crop frame; reads it back when asked. */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before setBitmap, or after onSurfaceDestroyed until a new surface gives
        // slot 0 a texture.
        if (m_srcBitmap == null || m_texArray.get(CUR) == 0)
            return;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Order of choice: the source view, then a frame, then a filter, and otherwise the
        // committed picture.
        int shown = CUR, w = texW, h = texH;
        if (m_showSrc) {
            shown = SRC;
            w = m_srcW;
            h = m_srcH;
        } else if (m_frame != null) {
            renderFramed();
            shown = FRAMED;
            w = m_frameW;
            h = m_frameH;
        } else if (m_filter != null) {
            renderCurentFilter();
            shown = DEST;
            w = m_outW;
            h = m_outH;
        }
        // The picture is 2 GL units wide and 2/aspect high.
        float aspect = (float) w / h;
        float halfW = 1f, halfH = 1f / aspect;
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        // Rotation and flips are previewed only on the committed picture, not on a filter or frame
        // output.
        if (shown == CUR && (totalAngle != 0 || isHorizFlipped || isVertFlipped)) {
            model = rotationModel(totalAngle, isHorizFlipped, isVertFlipped);
            double a = Math.toRadians(totalAngle);
            float cos = (float) Math.abs(Math.cos(a)), sin = (float) Math.abs(Math.sin(a));
            // Bounding box of the turned picture. Example: aspect 2 at 90° gives halfW 0.5 and
            // halfH 1, a box taller than wide.
            halfW = cos + sin / aspect;
            halfH = sin + cos / aspect;
        }
        float[] mvp = new float[16];
        Matrix.orthoM(mvp, 0, -halfW, halfW, -halfH, halfH, -1f, 1f);
        // mvp = projection × model, so the turn and flips act on the vertices before the
        // projection.
        Matrix.multiplyMM(mvp, 0, mvp.clone(), 0, model, 0);

        // The viewport keeps the picture's proportions inside the surface.
        float boxAspect = halfW / halfH;
        // Example: surface 1080 x 1920 and box aspect 2 give 0.5625 < 2, so the viewport is 1080 x
        // 540 with y0 = 690.
        if ((float) m_surfaceW / Math.max(m_surfaceH, 1) > boxAspect) {
            viewPortHeight = m_surfaceH;
            viewPortWidth = Math.round(m_surfaceH * boxAspect);
        } else {
            viewPortWidth = m_surfaceW;
            viewPortHeight = Math.round(m_surfaceW / boxAspect);
        }
        viewPortX0 = (m_surfaceW - viewPortWidth) / 2;
        viewPortY0 = (m_surfaceH - viewPortHeight) / 2;
        GLES20.glViewport(viewPortX0, viewPortY0, viewPortWidth, viewPortHeight);
        // BITMAP_UV puts the texture's first row at the top of the screen.
        drawTexture(shown, quad(aspect), buffer(BITMAP_UV), mvp);

        if (showCropFrame && shown == CUR) {
            // The crop tool gets the picture extent and viewport on each drawn frame, so its touch
            // conversion matches what is shown.
            cropTool.setPicture(1f, 1f / aspect, viewPortX0, viewPortY0, viewPortWidth, viewPortHeight);
            drawCropFrame(mvp);
        }
        if (savePicture) {
            // The shown slot is read at its texture size, not at screen size, and clearing the
            // flag makes it a one-time read.
            resultImage = readTexture(m_texArray.get(shown), w, h);
            savePicture = false;
        }
    }

    /** Called on pause: the GL context goes, so textures and programs must be made again. */
    public void onSurfaceDestroyed() {
        // Only slot CUR is zeroed, which stops onDrawFrame until onSurfaceCreated stores new
        // names.
        m_texArray.set(CUR, 0);
        m_filterInitialized = false;
    }

    // ---------------------------------------------------------------- state and history

    /** Back to the source picture with nothing applied (GL thread). */
    public void setDefaultValues() {
        if (m_srcBitmap == null)
            return;
        totalAngle = 0f;
        isHorizFlipped = isVertFlipped = false;
        m_filter = null;
        m_frame = null;
        m_showSrc = false;
        applyFrame = false;
        frameLoadingError = false;
        resetPictureInFrame();
        // SRC and CUR both get the source; edits change CUR, while SRC keeps the source for
        // showSrcPic.
        uploadBitmap(m_texArray.get(SRC), SRC, m_srcBitmap);
        uploadBitmap(m_texArray.get(CUR), CUR, m_srcBitmap);
        // All sizes go back to the source, and DEST is allocated to match.
        setPictureSize(m_srcW, m_srcH);
    }

    public void sendStopProcHistoryMsg() {
        send(MSG_STOP_HISTORY);
    }

    public void renderRequest() {
        send(MSG_RENDER);
    }

    /** Lets a collage that waits for its loader go on once the history is replayed. */
    public void loadCollage() {
        // A local copy, so the check and the cast see the same filter even if the volatile field
        // changes.
        IGLBasePictureFilter filter = m_filter;
        if (filter instanceof CollageEnhance)
            ((CollageEnhance) filter).notifyForLoad();
    }

    public void showSrcPic() {
        m_showSrc = true;
    }

    // ---------------------------------------------------------------- picture rectangle (GL units)

    public float getLeft() {
        // Left and right are fixed, as the picture is always 2 units wide.
        return -1f;
    }

    public float getRight() {
        return 1f;
    }

    public float getTop() {
        // Example: 1000 x 500 gives a top of 0.5.
        return (float) texH / texW;
    }

    public float getBottom() {
        return -(float) texH / texW;
    }

    // ---------------------------------------------------------------- rotation and flips

    public void hFlip() {
        isHorizFlipped = !isHorizFlipped;
    }

    public void vFlip() {
        isVertFlipped = !isVertFlipped;
    }

    /** Turns the picture, or the picture inside a shown frame, by the angle in degrees. */
    public void rotate(float angle) {
        // With a frame shown, only the picture inside it turns, and applyFrame later bakes that
        // turn in.
        if (m_frame != null)
            pictureInFrameAngle += angle;
        else
            totalAngle += angle;
    }

    public void discardRotation() {
        totalAngle = 0f;
        isHorizFlipped = isVertFlipped = false;
    }

    /** Bakes the rotation and flips into the picture (GL thread). */
    public void applyRotation() {
        if (totalAngle == 0 && !isHorizFlipped && !isVertFlipped)
            return;
        float aspect = (float) texW / texH;
        double a = Math.toRadians(totalAngle);
        float cos = (float) Math.abs(Math.cos(a)), sin = (float) Math.abs(Math.sin(a));
        float halfW = cos + sin / aspect, halfH = sin + cos / aspect;
        float[] mvp = new float[16];
        // Upside down, as the texture's first row is drawn at the bottom of the frame buffer.
        Matrix.orthoM(mvp, 0, -halfW, halfW, halfH, -halfH, -1f, 1f);
        Matrix.multiplyMM(mvp, 0, mvp.clone(), 0, rotationModel(totalAngle, isHorizFlipped, isVertFlipped), 0);
        // Pixels per GL unit are texW/2, so both sides use texW. Example: 1000 x 500 at 90° gives
        // halfW 0.5 and halfH 1, so 500 x 1000.
        int newW = Math.max(1, Math.round(halfW * texW)), newH = Math.max(1, Math.round(halfH * texW));
        // The rotated CUR is drawn into DEST and swapped in.
        bake(CUR, newW, newH, quad(aspect), buffer(BITMAP_UV), mvp);
        // Cleared, so onDrawFrame does not turn the baked picture a second time.
        discardRotation();
    }

    /** Turns by the angle, then flips, in the order the action queue replays them. */
    public static float[] rotationModel(float angle, boolean hFlip, boolean vFlip) {
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        // scaleM and then rotateM post-multiply, giving model = flip × turn, so vertices are
        // turned first.
        Matrix.scaleM(model, 0, hFlip ? -1f : 1f, vFlip ? -1f : 1f, 1f);
        Matrix.rotateM(model, 0, angle, 0f, 0f, 1f);
        return model;
    }

    // ---------------------------------------------------------------- crop

    public void showCropFrame() {
        // The crop tool gets the unrotated picture, with a half height of texH/texW.
        cropTool.setPicture(1f, (float) texH / texW, viewPortX0, viewPortY0, viewPortWidth, viewPortHeight);
        cropTool.reset();
        showCropFrame = true;
    }

    /** Cuts the picture to the crop tool's borders (GL thread). */
    public void crop() {
        float halfH = (float) texH / texW;
        // min and max accept borders given in either order, and each border is clamped to the
        // picture.
        float l = Math.max(-1f, Math.min(cropTool.m_leftBorder, cropTool.m_rightBorder));
        float r = Math.min(1f, Math.max(cropTool.m_leftBorder, cropTool.m_rightBorder));
        float b = Math.max(-halfH, Math.min(cropTool.m_bottomBorder, cropTool.m_topBorder));
        float t = Math.min(halfH, Math.max(cropTool.m_bottomBorder, cropTool.m_topBorder));
        // Example: 1000 x 500 (halfH 0.5) with borders ±0.5 and ±0.25 gives 500 x 250, s
        // 0.25..0.75 and t 0.25..0.75.
        int newW = Math.max(1, Math.round((r - l) / 2f * texW));
        int newH = Math.max(1, Math.round((t - b) / 2f * texW));
        float s0 = (l + 1f) / 2f, s1 = (r + 1f) / 2f;
        // t is counted from the top, as the texture holds the top row first.
        float t0 = (1f - t / halfH) / 2f, t1 = (1f - b / halfH) / 2f;
        float newAspect = (float) newW / newH;
        // The quad of the new aspect, scaled by that aspect, fills the target. Giving the top-left
        // vertex t1 keeps the picture's first row in the texture's first row.
        bake(CUR, newW, newH, quad(newAspect), buffer(new float[]{s0, t1, s0, t0, s1, t1, s1, t0}), scaleMatrix(newAspect));
        send(MSG_PICTURE_CROPPED);
    }

    // ---------------------------------------------------------------- filters and enhances

    public void applyFilter(IGLBasePictureFilter filter) {
        m_showSrc = false;
        // The next render initializes the filter and allocates DEST at the current picture size.
        m_filterInitialized = false;
        m_outW = texW;
        m_outH = texH;
        m_changeTexture = false;
        m_curTexW = texW;
        m_curTexH = texH;
        m_filter = filter;
    }

    public void applyEnhance(IGLBasePictureFilter enhance) {
        applyFilter(enhance);
    }

    public void discardFilter() {
        // The output size goes back to the picture size, and a redraw shows CUR.
        m_filter = null;
        m_outW = texW;
        m_outH = texH;
        renderRequest();
    }

    /** Runs the tried filter from texArray[0] into texArray[1] (GL thread). */
    public void renderCurentFilter() {
        IGLBasePictureFilter filter = m_filter;
        if (filter == null)
            return;
        // Runs on the first render after applyFilter or after a new surface.
        if (!m_filterInitialized) {
            filter.initialize();
            m_filterInitialized = true;
            allocTexture(DEST, m_outW, m_outH);
        }
        float aspect = (float) m_outW / m_outH;
        IGLBasePictureFilter.FilterParams params = new IGLBasePictureFilter.FilterParams();
        params.viewPortX0 = viewPortX0;
        params.viewPortY0 = viewPortY0;
        params.viewPortWidth = viewPortWidth;
        params.viewPortHeight = viewPortHeight;
        params.texWidth = m_outW;
        params.texHeight = m_outH;
        // Slot indexes, which are also texture units; the filter looks the names up in texArray.
        params.srcTexture = CUR;
        params.destTexture = DEST;
        params.glWidth = 2f;
        // Example: output 1000 x 500 gives glHeight 1.
        params.glHeight = 2f / aspect;
        params.texArray = m_texArray;
        params.mvpMatrix = scaleMatrix(aspect);
        // Three 4x4 matrices at offsets 0, 16 and 32: the mvp, the identity and the mvp again.
        params.filterMatrices = new float[48];
        System.arraycopy(params.mvpMatrix, 0, params.filterMatrices, 0, 16);
        Matrix.setIdentityM(params.filterMatrices, 16);
        System.arraycopy(params.mvpMatrix, 0, params.filterMatrices, 32, 16);
        params.canvasCoords = quad(aspect);
        params.texCoords = buffer(FULL_UV);
        // Lets the filter set a new output size; DEST is allocated again and a redraw is
        // requested.
        params.matrixCreator = (width, height) -> {
            m_outW = width;
            m_outH = height;
            m_changeTexture = true;
            m_curTexW = width;
            m_curTexH = height;
            allocTexture(DEST, width, height);
            renderRequest();
        };
        params.mBitmapFileName = m_srcName;
        params.useFullColor = true;
        params.finisher = () -> makingCollage = false;
        // The filter draws at the output texture's size, not at screen size.
        GLES20.glViewport(0, 0, m_outW, m_outH);
        if (filter.isRenderingToTexRequred())
            clearTexture(DEST);
        filter.applyFilter(params);
        // The screen framebuffer and no program are restored, so the draw that follows in
        // onDrawFrame starts from the default state.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // Message 8 is sent after every render, and onDrawFrame calls this on each frame while a
        // filter is tried.
        send(MSG_FILTER_APPLIED);
    }

    /** Commits the tried filter: its output becomes the picture (GL thread). */
    public void addAppliedFilter() {
        if (m_filter == null)
            return;
        // Rendered again, so DEST holds the latest output before the swap.
        renderCurentFilter();
        // The output becomes CUR, and the old picture's texture goes to DEST, which setPictureSize
        // allocates again at the new size.
        swap(CUR, DEST);
        m_filter = null;
        setPictureSize(m_outW, m_outH);
    }

    // ---------------------------------------------------------------- frames

    /** Loads the frame's picture and mask (GL thread); message 4 when shown, 13 when it failed. */
    public void addFrame(IGLPicturesFrame frame) {
        Bitmap picture = null, mask = null;
        // An exception while loading is treated like a missing bitmap.
        try {
            picture = frame.getBitmap();
            mask = frame.getMask();
        } catch (Exception e) {
            Log.e(TAG, "frame loading failed", e);
        }
        // Both images are needed; on failure m_frame is left as it was.
        if (picture == null || mask == null) {
            frameLoadingError = true;
            send(MSG_FRAME_ERROR);
            return;
        }
        uploadBitmap(m_frameTex, FRAME_UNIT, picture);
        uploadBitmap(m_maskTex, MASK_UNIT, mask);
        m_frameScalable = frame.isScalable();
        float frameAspect = (float) picture.getWidth() / picture.getHeight();
        // A scalable frame gives an output the size of the picture.
        if (m_frameScalable) {
            m_frameW = texW;
            m_frameH = texH;
        } else {
            // Example: picture 1000 x 500 and frame aspect 1.5 give 750 x 500; frame aspect 0.5
            // gives 500 x 1000.
            m_frameW = Math.round(Math.min(texW, texH) * Math.max(1f, frameAspect));
            m_frameH = Math.max(1, Math.round(m_frameW / frameAspect));
        }
        allocTexture(FRAMED, m_frameW, m_frameH);
        resetPictureInFrame();
        m_showSrc = false;
        // Set last, so m_frame points to a frame only after its textures are uploaded.
        m_frame = frame;
        send(MSG_FRAME_LOADED);
    }

    public void moveFrame(float dx, float dy) {
        // The viewport width is 0 before the first draw.
        if (viewPortWidth == 0)
            return;
        // Pixels become GL units; both axes use the width, as a GL unit has the same length on
        // both. Example: a viewport of 1000 px and dy of 250 px give 0.5.
        pictureInFrameOffsetX += dx * 2f / viewPortWidth;
        pictureInFrameOffsetY += dy * 2f / viewPortWidth;
    }

    public void incFrameScale() {
        // A larger scale enlarges the picture in the frame, because renderFramed divides by it.
        pictureInFrameScale *= SCALE_STEP;
    }

    public void decFrameScale() {
        pictureInFrameScale /= SCALE_STEP;
    }

    public void deleteFrame() {
        // CUR is not touched, as the frame was only ever drawn into FRAMED.
        m_frame = null;
        resetPictureInFrame();
    }

    /** Bakes the shown frame into the picture (GL thread); message 9, or 12 while replaying. */
    public void applyFrame() {
        // This needs both the applyFrame flag and a shown frame, and it clears the flag when done.
        if (!applyFrame || m_frame == null)
            return;
        // Rendered again with the current placement before the swap.
        renderFramed();
        // The framed texture becomes CUR, and the old picture's texture goes to FRAMED.
        swap(CUR, FRAMED);
        m_frame = null;
        applyFrame = false;
        setPictureSize(m_frameW, m_frameH);
        send(isHistory ? MSG_HISTORY_FRAME_APPLIED : MSG_FRAME_APPLIED);
    }

    /** Draws the picture, moved, turned and scaled as the user placed it, into the frame. */
    private void renderFramed() {
        float outAspect = (float) m_frameW / m_frameH, picAspect = (float) texW / texH;
        FloatBuffer pos = quad(outAspect);
        // The picture covers the frame at scale 1; each corner of the frame maps back into it.
        float cover = Math.max(1f, picAspect / outAspect) * pictureInFrameScale;
        double a = Math.toRadians(pictureInFrameAngle);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        float[] photoUv = new float[8];
        for (int i = 0; i < 4; i++) {
            float px = pos.get(i * 3) - pictureInFrameOffsetX, py = pos.get(i * 3 + 1) - pictureInFrameOffsetY;
            float qx = (cos * px - sin * py) / cover, qy = (sin * px + cos * py) / cover;
            photoUv[i * 2] = (qx + 1f) / 2f;
            // v runs from the top, and multiplying by picAspect maps the picture's height
            // ±1/picAspect to 0..1.
            photoUv[i * 2 + 1] = (1f - qy * picAspect) / 2f;
        }
        int fb = bindTextureTarget(m_texArray.get(FRAMED), m_frameW, m_frameH);
        // Blending is off, so the mixed colour replaces the cleared target rather than being
        // blended onto it.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(m_frameProgram);
        // Upside down, so the frame's top lands in the texture's first row.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_frameProgram, "uMVPMatrix"), 1, false, scaleMatrix(-outAspect), 0);
        bindSampler(m_frameProgram, "frame", FRAME_UNIT, m_frameTex);
        bindSampler(m_frameProgram, "mask", MASK_UNIT, m_maskTex);
        // The photo is read from CUR on unit 0.
        bindSampler(m_frameProgram, "photo", CUR, m_texArray.get(CUR));
        int position = attrib(m_frameProgram, "position", 3, pos);
        int frameCoord = attrib(m_frameProgram, "frameCoord", 2, buffer(BITMAP_UV));
        int photoCoord = attrib(m_frameProgram, "photoCoord", 2, buffer(photoUv));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(frameCoord);
        GLES20.glDisableVertexAttribArray(photoCoord);
        // Blending is turned back on for the on-screen draws.
        GLES20.glEnable(GLES20.GL_BLEND);
        releaseTextureTarget(fb);
    }

    private void resetPictureInFrame() {
        pictureInFrameAngle = 0f;
        pictureInFrameScale = 1f;
        pictureInFrameOffsetX = 0f;
        pictureInFrameOffsetY = 0f;
    }

    // ---------------------------------------------------------------- previews and results

    /** Starts an off-screen build from the given picture, or the source when null (GL thread). */
    public void startPreviewCreating(Bitmap picture) {
        // A given picture replaces the source through setBitmap.
        makingPreview = true;
        if (picture != null)
            setBitmap(picture, m_srcName);
        setDefaultValues();
    }

    /** Ends the off-screen build: the preview is announced and the edited picture rebuilt. */
    public void stopPreviewCreating() {
        makingPreview = false;
        // Message 10 comes before message 1, so the preview is announced before the history
        // rebuilds the edited picture.
        send(MSG_PREVIEW_MADE);
        send(MSG_START_HISTORY);
    }

    /** Renders the current state into a texture; with readBack the pixels land in resultImage. */
    public void renderToTexture(boolean readBack) {
        // The same choice as onDrawFrame, but without the source view or the previewed rotation,
        // and nothing is drawn on screen.
        int slot = CUR, w = texW, h = texH;
        if (m_frame != null) {
            renderFramed();
            slot = FRAMED;
            w = m_frameW;
            h = m_frameH;
        } else if (m_filter != null) {
            renderCurentFilter();
            slot = DEST;
            w = m_outW;
            h = m_outH;
        }
        if (readBack)
            resultImage = readTexture(m_texArray.get(slot), w, h);
    }

    // ---------------------------------------------------------------- GL helpers

    private void send(int what) {
        if (msgSender != null)
            msgSender.sendEmptyMessage(what);
    }

    private void setPictureSize(int w, int h) {
        texW = w;
        texH = h;
        m_outW = w;
        m_outH = h;
        m_curTexW = w;
        m_curTexH = h;
        m_sizes[0] = w;
        m_sizes[1] = h;
        // DEST is allocated again at the new size; its old contents are lost.
        allocTexture(DEST, w, h);
    }

    private void swap(int a, int b) {
        // Only the texture names move; the slot indexes stay the units they are bound on.
        int t = m_texArray.get(a);
        m_texArray.set(a, m_texArray.get(b));
        m_texArray.set(b, t);
    }

    /** Draws texArray[src] with the given geometry into a new w x h picture in slot dst. */
    private void bake(int dst, int w, int h, FloatBuffer pos, FloatBuffer uv, float[] mvp) {
        // DEST is scratch space, and its previous contents are discarded.
        allocTexture(DEST, w, h);
        int fb = bindTextureTarget(m_texArray.get(DEST), w, h);
        // Blending is off, so pixels and their alpha are copied as drawn.
        GLES20.glDisable(GLES20.GL_BLEND);
        drawTexture(dst, pos, uv, mvp);
        GLES20.glEnable(GLES20.GL_BLEND);
        releaseTextureTarget(fb);
        // The result goes into dst, and the old texture becomes DEST, which setPictureSize then
        // allocates at the new size.
        swap(dst, DEST);
        setPictureSize(w, h);
    }

    private void drawTexture(int slot, FloatBuffer pos, FloatBuffer uv, float[] mvp) {
        GLES20.glUseProgram(m_drawProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_drawProgram, "uMVPMatrix"), 1, false, mvp, 0);
        bindSampler(m_drawProgram, "texture", slot, m_texArray.get(slot));
        int position = attrib(m_drawProgram, "position", 3, pos);
        int texCoord = attrib(m_drawProgram, "texCoord", 2, uv);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /** The crop outline and the corner icons over the picture. */
    private void drawCropFrame(float[] mvp) {
        if (cropTool.m_lines == null)
            cropTool.setLinesCoords();
        GLES20.glUseProgram(m_lineProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_lineProgram, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glLineWidth(3f);
        int position = attrib(m_lineProgram, "position", 3, cropTool.m_lines);
        // Eight vertices make four segments.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
        GLES20.glDisableVertexAttribArray(position);
        if (cropTool.m_icon == null)
            return;
        if (cropTool.m_iconChanged) {
            // The icon is uploaded only after it changes, on unit 4.
            uploadBitmap(m_iconTex, FRAME_UNIT, cropTool.m_icon);
            cropTool.m_iconChanged = false;
        }
        // Each icon is a square of half size s centred on a corner.
        float s = cropTool.iconHalfSize();
        float[][] corners = {{cropTool.m_leftBorder, cropTool.m_topBorder}, {cropTool.m_rightBorder, cropTool.m_topBorder},
                {cropTool.m_leftBorder, cropTool.m_bottomBorder}, {cropTool.m_rightBorder, cropTool.m_bottomBorder}};
        GLES20.glUseProgram(m_drawProgram);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_drawProgram, "uMVPMatrix"), 1, false, mvp, 0);
        bindSampler(m_drawProgram, "texture", FRAME_UNIT, m_iconTex);
        // texCoord stays enabled for all four corner draws and is disabled once after the loop.
        int texCoord = attrib(m_drawProgram, "texCoord", 2, buffer(BITMAP_UV));
        for (float[] c : corners) {
            position = attrib(m_drawProgram, "position", 3, buffer(new float[]{
                    c[0] - s, c[1] + s, 0, c[0] - s, c[1] - s, 0, c[0] + s, c[1] + s, 0, c[0] + s, c[1] - s, 0}));
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
        }
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static float[] scaleMatrix(float aspect) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Example: aspect 2 turns the quad's y of ±0.5 into ±1; a negative aspect also flips it.
        Matrix.scaleM(m, 0, 1f, aspect, 1f);
        return m;
    }

    /** The picture's quad, top-left, bottom-left, top-right, bottom-right, 2 wide. */
    private static FloatBuffer quad(float aspect) {
        float h = 1f / aspect;
        // Example: aspect 2 gives y = ±0.5.
        return buffer(new float[]{-1f, h, 0f, -1f, -h, 0f, 1f, h, 0f, 1f, -h, 0f});
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex arrays from direct buffers in native byte order.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int createProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, com.caltefen.photoeditor_core.filters.PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, com.caltefen.photoeditor_core.filters.PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int attrib(int program, String name, int size, FloatBuffer values) {
        int handle = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, values);
        return handle;
    }

    private static void bindSampler(int program, String name, int unit, int texture) {
        // Activates the unit, binds the texture there and points the sampler uniform at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static void setTextureParams() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping and linear filtering without mipmaps let GLES 2.0 sample textures whose sides
        // are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Uploads a bitmap, top row first. */
    private static void uploadBitmap(int texture, int unit, Bitmap bitmap) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        setTextureParams();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    private void allocTexture(int slot, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_texArray.get(slot));
        setTextureParams();
        // With null data GL allocates storage without filling it, so the contents stay undefined
        // until drawn or cleared.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    private void clearTexture(int slot) {
        // Binding clears the texture to transparent; then the viewport is set back to the output
        // size.
        int fb = bindTextureTarget(m_texArray.get(slot), m_outW, m_outH);
        releaseTextureTarget(fb);
        GLES20.glViewport(0, 0, m_outW, m_outH);
    }

    /** Binds a frame buffer drawing into the texture, cleared, with a viewport of its size. */
    private static int bindTextureTarget(int texture, int w, int h) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // Cleared to transparent, so anything left undrawn stays transparent.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        return fb[0];
    }

    private static void releaseTextureTarget(int frameBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The framebuffer is deleted after each use, and the texture keeps what was drawn.
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
    }

    /** Reads a picture texture back into a bitmap. */
    private static Bitmap readTexture(int texture, int w, int h) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Four bytes per pixel: 1000 x 500 needs 2,000,000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        // Rows are read from row 0 up, matching the top-row-first storage, so the bitmap comes out
        // upright.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        releaseTextureTarget(fb[0]);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // ARGB_8888 holds each pixel as bytes in R, G, B, A order, the same as GL_RGBA.
        result.copyPixelsFromBuffer(pixels);
        return result;
    }
}
