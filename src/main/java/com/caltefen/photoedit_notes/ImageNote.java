package com.caltefen.photoedit_notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.caltefen.photoeditor_core.filters.IGLBasePictureFilter;
import com.caltefen.photoeditor_core.filters.PictureFilter;
import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;
import com.caltefen.photoeditor_core.filters.touchmanaged.TouchManagedEnhance;
import com.caltefen.photoeditor_filters.R;

/**
 * The text tool: a typed text, in a font from assets/fonts and a chosen colour, drawn by Text2Bitmap
 * and laid over the picture. A drag moves it, a pinch sizes it, two fingers turn it.
 */
public class ImageNote extends TouchManagedEnhance implements ITouchManagedEnhance, ColorDialog.ColorSelectedListener {

	private static final int FILTER_ID = 11006;
	private static final String FILTER_NAME = "label";

	private static final String SERV_PARAM_TEXT = "text";
	private static final String SERV_PARAM_COLOR = "color";
	private static final String SERV_PARAM_FONT = "font";
	private static final String SERV_PARAM_X = "x";
	private static final String SERV_PARAM_Y = "y";
	private static final String SERV_PARAM_ANGLE = "angle";
	private static final String SERV_PARAM_SCALE = "scale";

	/** Size of the text in pixels of the picture, before the pinch scale. */
	private static final float TEXT_SIZE = 96f;
	/** The note's texture unit, above the ones the renderer's texArray uses. */
	private static final int NOTE_TEXTURE_UNIT = 7;

	private static final String noteVertexShader =
			"attribute vec4 position;" +
			"attribute vec4 inputTextureCoordinate;" +
			"uniform mat4 uMVPMatrix;" +
			"varying highp vec2 textureCoordinate;" +
			"void main()" +
			"{" +
			"gl_Position = position * uMVPMatrix;" +
			"textureCoordinate = inputTextureCoordinate.xy;" +
			"}";

	/**
	 * noteMatrix takes a point of the picture to the note's own coordinates, which run 0..1 over the
	 * text; outside that square the picture shows as it is. The note's colours come premultiplied.
	 */
	private static final String noteFragmentShader =
			"varying highp vec2 textureCoordinate;" +
			"uniform sampler2D inputImageTexture;" +
			"uniform sampler2D noteTexture;" +
			"uniform highp mat4 noteMatrix;" +
			"void main()" +
			"{" +
			"lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);" +
			"highp vec2 p = (noteMatrix * vec4(textureCoordinate, 0.0, 1.0)).xy;" +
			"lowp vec4 note = texture2D(noteTexture, clamp(p, 0.0, 1.0));" +
			"note *= step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);" +
			"gl_FragColor = vec4(color.rgb * (1.0 - note.a) + note.rgb, color.a);" +
			"}";

	private String m_text = "";
	private int m_color = Color.WHITE;
	/** A file name in assets/fonts, or null for the system font. */
	private String m_fontName;
	private Typeface m_typeface = Typeface.DEFAULT;

	private volatile boolean m_noteChanged = true;
	private int[] m_noteTexture;
	private int m_noteWidth = 1;
	private int m_noteHeight = 1;
	private final float[] m_noteMatrix = new float[16];

	private ColorDialog m_colorDialog;

	public ImageNote(Context context) {
		super(context);
		setBaseRectParams(0.5f, 0.5f, 0f, 0f, 0f);
	}

	/** The note as a picture: the text in the chosen font and colour. */
	Bitmap createNoteBitmap() {
		return Text2Bitmap.drawText2(m_text, m_color, m_typeface, TEXT_SIZE);
	}

	private void noteChanged() {
		m_noteChanged = true;
		if (m_updater != null)
			m_updater.repaint();
	}

	private void setText(String text) {
		m_text = text;
		// Done is offered only while there is something to put on the picture.
		if (mChngStateListener != null)
			mChngStateListener.OnChangedState(text.trim().length() > 0);
		noteChanged();
	}

	private void setFont(String fontName) {
		m_fontName = fontName;
		m_typeface = (fontName == null) ? Typeface.DEFAULT
				: Typeface.createFromAsset(m_context.getAssets(), "fonts/" + fontName);
	}

	@Override
	public void onColorSelected(int color) {
		m_color = color;
		if (m_colorDialog != null) {
			m_colorDialog.dismiss();
			m_colorDialog = null;
		}
		noteChanged();
	}

	/**
	 * Binds the views of photoeditor_notestoolbar_fragment. Every opening of the tool starts a new
	 * note in the middle of the picture.
	 */
	@Override
	public View createToolBar(View anchor) {
		setFilterOptions(null);

		EditText text = (EditText) anchor.findViewById(R.id.phedt_note_text);
		text.setText(m_text);
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setText(s.toString());
			}
		});

		anchor.findViewById(R.id.phedt_note_font_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each font is shown with the note's own text.
				String sample = m_text.trim().length() > 0 ? m_text : m_context.getString(R.string.photoeditor_note_hint);
				final FontListAdapter fonts = new FontListAdapter(m_context, sample);
				new AlertDialog.Builder(m_context)
						.setAdapter(fonts, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setFont(fonts.getFontName(which));
								noteChanged();
							}
						})
						.show();
			}
		});

		anchor.findViewById(R.id.phedt_note_color_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_colorDialog = ColorDialog.newInstance(ImageNote.this, m_color);
				m_colorDialog.show(((FragmentActivity) m_context).getSupportFragmentManager(), "note_color");
			}
		});
		return anchor;
	}

	@Override
	public View createToolBar() {
		// The tool's views come from NotesToolbarFragment's layout.
		return null;
	}

	@Override
	public View getToolBar() {
		return null;
	}

	@Override
	public void initialize() {
		super.initialize();

		m_vertexShader = PictureFilter.loadShader(GLES20.GL_VERTEX_SHADER, noteVertexShader);
		m_fragmentShader = PictureFilter.loadShader(GLES20.GL_FRAGMENT_SHADER, noteFragmentShader);
		m_glProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_glProgram, m_vertexShader);
		GLES20.glAttachShader(m_glProgram, m_fragmentShader);
		GLES20.glLinkProgram(m_glProgram);

		if (m_noteTexture != null)
			GLES20.glDeleteTextures(1, m_noteTexture, 0);
		m_noteTexture = null;
		m_noteChanged = true;
	}

	/** Draws the note and puts it into its texture; runs on the GL thread. */
	private void uploadNote() {
		Bitmap note = createNoteBitmap();
		if (m_noteTexture == null) {
			m_noteTexture = new int[1];
			GLES20.glGenTextures(1, m_noteTexture, 0);
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + NOTE_TEXTURE_UNIT);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_noteTexture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, note, 0);
		m_noteWidth = note.getWidth();
		m_noteHeight = note.getHeight();
		note.recycle();
		m_noteChanged = false;
	}

	@Override
	public void applyFilter(IGLBasePictureFilter.FilterParams params) {
		if (m_needInit) {
			setImageParams(params.viewPortX0, params.viewPortY0, params.viewPortWidth, params.viewPortHeight, params.texWidth, params.texHeight);
			// A finger move of one screen pixel moves the note by one pixel of the shown picture.
			setGl2ScrWidthFactor(1f / params.viewPortWidth);
			setGl2ScrHeightFactor(1f / params.viewPortHeight);
			m_needInit = false;
		}
		if (m_noteChanged || m_noteTexture == null)
			uploadNote();

		// Picture coordinates (0..1, top row first as the picture textures are kept, turned y up)
		// to pixels, centred on the note, turned back by its angle, then divided by the note's
		// size: the note covers 0..1, its text top row first. The offset's y runs upwards too.
		final float scale = getScale();
		Matrix.setIdentityM(m_noteMatrix, 0);
		Matrix.translateM(m_noteMatrix, 0, 0.5f, 0.5f, 0f);
		Matrix.scaleM(m_noteMatrix, 0, 1f / (m_noteWidth * scale), -1f / (m_noteHeight * scale), 1f);
		Matrix.rotateM(m_noteMatrix, 0, -getAngle(), 0f, 0f, 1f);
		Matrix.translateM(m_noteMatrix, 0, -getOffsetX() * params.texWidth, -getOffsetY() * params.texHeight, 0f);
		Matrix.scaleM(m_noteMatrix, 0, params.texWidth, params.texHeight, 1f);
		Matrix.translateM(m_noteMatrix, 0, 0f, 1f, 0f);
		Matrix.scaleM(m_noteMatrix, 0, 1f, -1f, 1f);

		int[] frameBuffer = createFrameBufer(params.texArray.get(params.destTexture));
		GLES20.glUseProgram(m_glProgram);

		int positionHandle = GLES20.glGetAttribLocation(m_glProgram, "position");
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, params.canvasCoords);
		int texCoordHandle = GLES20.glGetAttribLocation(m_glProgram, "inputTextureCoordinate");
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, params.texCoords);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + params.srcTexture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.texArray.get(params.srcTexture));
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_glProgram, "inputImageTexture"), params.srcTexture);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + NOTE_TEXTURE_UNIT);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_noteTexture[0]);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_glProgram, "noteTexture"), NOTE_TEXTURE_UNIT);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_glProgram, "noteMatrix"), 1, false, m_noteMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(m_glProgram, "uMVPMatrix"), 1, false, params.mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(texCoordHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
		GLES20.glUseProgram(0);
	}

	@Override
	public void setFilterOptions(Pair<String, Object>[] op) {
		if (op == null) {
			m_text = "";
			m_color = Color.WHITE;
			setFont(null);
			setOffset(0.5f, 0.5f);
			setAngle(0f);
			setScale(1f);
		} else {
			// Unknown keys are ignored.
			for (int i = 0; i < op.length; i++) {
				if (op[i].first.equals(SERV_PARAM_TEXT))
					m_text = (String) op[i].second;
				if (op[i].first.equals(SERV_PARAM_COLOR))
					m_color = (Integer) op[i].second;
				if (op[i].first.equals(SERV_PARAM_FONT))
					setFont((String) op[i].second);
				if (op[i].first.equals(SERV_PARAM_X))
					setOffset((Float) op[i].second, getOffsetY());
				if (op[i].first.equals(SERV_PARAM_Y))
					setOffset(getOffsetX(), (Float) op[i].second);
				if (op[i].first.equals(SERV_PARAM_ANGLE))
					setAngle((Float) op[i].second);
				if (op[i].first.equals(SERV_PARAM_SCALE))
					setScale((Float) op[i].second);
			}
		}
		m_noteChanged = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, Object>[] getFilterOptions() {
		return new Pair[]{
				new Pair<String, Object>(SERV_PARAM_TEXT, m_text),
				new Pair<String, Object>(SERV_PARAM_COLOR, m_color),
				new Pair<String, Object>(SERV_PARAM_FONT, m_fontName),
				new Pair<String, Object>(SERV_PARAM_X, getOffsetX()),
				new Pair<String, Object>(SERV_PARAM_Y, getOffsetY()),
				new Pair<String, Object>(SERV_PARAM_ANGLE, getAngle()),
				new Pair<String, Object>(SERV_PARAM_SCALE, getScale()),
		};
	}

	@Override
	protected void onRectAngleChanged(float angle) {
	}

	@Override
	protected void onRectangleMove(float dx, float dy) {
	}

	@Override
	protected void onScaleChanged(float scale) {
	}

	@Override
	public Drawable getButtonImage() {
		return ResourcesCompat.getDrawable(m_context.getResources(), R.drawable.photoeditor_note_enhance, m_context.getTheme());
	}

	@Override
	public int getToolID() {
		return FILTER_ID;
	}

	@Override
	public String getFilterName() {
		return FILTER_NAME;
	}
}
