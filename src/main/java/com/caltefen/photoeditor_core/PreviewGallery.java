package com.caltefen.photoeditor_core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

/**
 * The class represents the preview gallery. The preview gallery is a popup menu attached to an anchor view that
 * shows preview images built with the presets of the activity's IPresetFilteringRules
 * (PhotoEditorActivity.presetFilteringRules). Clicking a preview image applies its rule.
 *
 * The number of preview images in the gallery and the values of the presets are determined by the
 * IPresetFilteringRules implementation.
 */

public class PreviewGallery implements IImageProcessor.OnFinishBuildingImageListener {

	/**
	 * The tag to save the value "the preview gallery is expanded" to SharedPreferences
	 */
	private static final String KEY_FIRST_TIME = "isShown";

	/**
	 * The value showing that the state "is processing"
	 */
	public static final int STATE_PROCESSING = 0;
	/**
	 * The value showing that the state "images of gallery are built"
	 */
	public static final int STATE_IS_BUILT = 1;
	/**
	 * The value showing that the state "is paused"
	 */
	public static final int STATE_IS_PAUSED = 2;
	/**
	 * The value showing that the state "images of gallery are not built"
	 */
	public static final int STATE_NOT_BUILT = 3;

	/*
	 * private variables
	 */
	private PhotoEditorActivity m_parentActivity;

	/**
	 * Stays null until the gallery is first expanded while STATE_NOT_BUILT. showContentView treats
	 * non-null as "building already started". It receives one ImageView per finished preview.
	 */
	private LinearLayout m_contentLayout;
	/**
	 * The main view that contains the gallery
	 */
	private LinearLayout m_mainView;
	/**
	 * The container of images in the gallery
	 */
	private View m_contentView;
	/**
	 * The popup menu
	 */
	private PopupWindow m_popupMenu;
	/**
	 * The anchor view for the popup menu
	 */
	private View m_anchorView;

	/**
	 * The current state of the preview gallery. The default state is STATE_NOT_BUILT.  One of STATE_PROCESSING,
	 * STATE_IS_BUILT, STATE_IS_PAUSED, STATE_NOT_BUILT
	 */
	private int m_state = STATE_NOT_BUILT;

	/**
	 * Index of the preset rule being built. onFinishBuilding also uses it as the tag of the image
	 * it adds, so a click maps back to the same rule.
	 */
	private int m_currRule;

	/**
	 * Set only by myHide and never cleared here. Once true, nearly every method returns early.
	 */
	private boolean isHide;

	private ProgressDialog frameProcDlg;

	private View.OnClickListener m_onImageSelected = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer rule index that onFinishBuilding set before incrementing
			// m_currRule.
			Integer id = (Integer) view.getTag();
			String rule = m_parentActivity.presetFilteringRules.getFilteringRule(id);

			m_parentActivity.imageProcessor.applyRule(rule);
		}
	};
	float sx = -1, sy = -1;

	/**
	 * Instantiates a new preview gallery.
	 *
	 * @param a the PhotoEditorActivity - the instance of the parental activity
	 * @param menuAnchorView the view that the gallery is attached to
	 */
	public PreviewGallery(PhotoEditorActivity a, View menuAnchorView) {

		if (isHide) return;
		m_parentActivity = a;

		SharedPreferences preferences = a.getSharedPreferences("phedt_settings", Context.MODE_PRIVATE);
		boolean isFrameHintShow = preferences.getBoolean(KEY_FIRST_TIME, true);

		m_anchorView = menuAnchorView;

		LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_mainView = (LinearLayout) inflater.inflate(R.layout.photoeditor_preview_gallery_layout, null);
		m_contentView = m_mainView.findViewById(R.id.phedt_content_view);

		View v = m_mainView.findViewById(R.id.phedt_preview_gallary_btn);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences settings = m_parentActivity.getSharedPreferences("phedt_settings",
						Context.MODE_PRIVATE);
				ImageView curView = (ImageView) v;
				// Toggles the content. Expanding stores true under KEY_FIRST_TIME and collapsing
				// stores false. update() then resizes the popup for either state.
				if (m_contentView.getVisibility() == View.GONE) {
					curView.setImageDrawable(m_parentActivity.getResources().getDrawable(R.drawable.up4));

					settings.edit().putBoolean(KEY_FIRST_TIME, true).commit();

					v.setPadding(0, 0, 0, 5);

					showContentView();
				} else {
					int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
							m_parentActivity.getResources().getDisplayMetrics());
					curView.setImageDrawable(m_parentActivity.getResources().getDrawable(R.drawable.down4));
					v.setPadding(padding, padding, padding, padding);
					settings.edit().putBoolean(KEY_FIRST_TIME, false).commit();
					m_contentView.setVisibility(View.GONE);
				}
				update();
			}
		});

		// The measured size becomes the popup's initial width and height.
		m_mainView.measure(320, 200);
		m_popupMenu = new PopupWindow(m_parentActivity);
		m_popupMenu.setWidth(m_mainView.getMeasuredWidth());
		m_popupMenu.setHeight(m_mainView.getMeasuredHeight());
		m_popupMenu.setTouchable(true);
		m_popupMenu.setContentView(m_mainView);
		m_popupMenu.setOutsideTouchable(false);

		if (m_popupMenu.isShowing()) m_popupMenu.dismiss();
		// The offset of the anchor height plus one pulls the popup up over the anchor. update()
		// repeats the same offset so the popup keeps its place.
		m_popupMenu.showAsDropDown(m_anchorView, 0, -m_anchorView.getHeight() - 1);


		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				m_parentActivity.getResources().getDisplayMetrics());
		v.setPadding(padding, padding, padding, padding);

		ImageView curView = (ImageView) v;
		curView.setImageDrawable(m_parentActivity.getResources().getDrawable(R.drawable.down4));

		// The gallery always starts collapsed, whatever value is stored under KEY_FIRST_TIME.
		m_contentView.setVisibility(View.GONE);
	}

	/**
	 * Continue processing if the preview gallery got the STATE_IS_PAUSED status before. Does nothing if the gallery
	 * is hidden
	 */
	public void continueProcessing() {

		if (isHide) return;

		// Resumes only from STATE_IS_PAUSED, requesting the rule at m_currRule.
		if (m_state != STATE_IS_PAUSED) return;
		m_state = STATE_PROCESSING;

		String rule = m_parentActivity.presetFilteringRules.getFilteringRule(m_currRule);
		m_parentActivity.imageProcessor.processImage(rule, PreviewGallery.this);

	}

	@Override
	protected void finalize() throws Throwable {
		if (m_popupMenu != null) m_popupMenu.dismiss();
		m_popupMenu = null;
		m_contentView = null;
		m_anchorView = null;
		m_mainView = null;
		super.finalize();
	}

	/**
	 * Full hide.
	 */
	public void fullHide() {

		if (isHide) return;

		if (m_popupMenu != null) {
			m_popupMenu.dismiss();
			m_popupMenu = null;
		}
	}

	/**
	 * Gets the state of gallery.
	 *
	 * @return the state - one of STATE_PROCESSING, STATE_IS_BUILT, STATE_IS_PAUSED, STATE_NOT_BUILT
	 */
	public int getState() {
		return m_state;
	}

	/**
	 * Hides the preview gallery menu .
	 */
	public void hide() {

		if (isHide) return;
		m_mainView.setVisibility(View.GONE);
		update();
	}

	public void myHide() {

		// Dismisses the popup but keeps the reference, unlike fullHide.
		isHide = true;

		if (m_popupMenu != null) {
			Log.d("DEBUG", "show");
			m_popupMenu.dismiss();
		}
	}

	public void myShow(View v) {
		if (m_popupMenu != null) {
			Log.d("DEBUG", "show");
		}
	}

	@Override
	public void onFinishBuilding(Bitmap bitmap) {

		// Each result adds one thumbnail and then requests the next rule. Building is therefore a
		// chain with one request in flight.
		if (isHide) return;

		// A result that arrives while paused is dropped. m_currRule still names its rule, so
		// continueProcessing requests that rule again.
		if (m_state == STATE_IS_PAUSED) {
			return;
		}

		WindowManager manager = (WindowManager) m_parentActivity.getSystemService(Context.WINDOW_SERVICE);
		Display screenMetrics = manager.getDefaultDisplay();
		float imageSize = (float) bitmap.getWidth() / bitmap.getHeight();

		// Uses the longer screen side, so the thumbnail size is the same in either orientation.
		int dimention = screenMetrics.getHeight() < screenMetrics.getWidth() ? screenMetrics.getWidth() : screenMetrics
				.getHeight();

		int a = (int) (dimention * 0.2);

		// Thumbnail side is 20% of the longer side, clamped to 70..200 px. Examples: 1920 gives
		// 200, 800 gives 160, and 300 gives 60, raised to 70.
		a = a < 70 ? 70 : a;
		a = a > 200 ? 200 : a;

		final float K = 0.06f;

		// The margin is 6% of the side, truncated. For a=160, dw=9.
		int dw = (int) (a * K);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dw, dw, dw, dw);

		ImageView image = new ImageView(m_parentActivity);
		image.setAdjustViewBounds(true);
		// Tagged before the increment, so the tag matches the rule that produced this bitmap.
		image.setTag(Integer.valueOf(m_currRule));

		// Only an exactly square source is scaled directly. Any other source is center-cropped to
		// a×a by extractThumbnail.
		if (imageSize == 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, a, a, false);
		} else {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, a, a);
		}
		image.setImageBitmap(bitmap);

		image.setOnClickListener(m_onImageSelected);

		m_contentLayout.addView(image, lp);

		m_currRule++;
		if (m_currRule < m_parentActivity.presetFilteringRules.getFilteringRulessCount()) {
			String rule = m_parentActivity.presetFilteringRules.getFilteringRule(m_currRule);
			m_parentActivity.imageProcessor.processImage(rule, PreviewGallery.this);

			// m_currRule now counts the images added. Example: 3 of 12 rules shows 25 %.
			frameProcDlg.setMessage("Preparing image ("
					+ m_currRule * 100 / m_parentActivity.presetFilteringRules.getFilteringRulessCount() + " %)");
		} else {
			// The completion steps run only while the progress dialog still exists.
			if (frameProcDlg != null) {
				frameProcDlg.dismiss();
				frameProcDlg = null;

				update();

				m_state = STATE_IS_BUILT;
				((IPictureUpdater) m_parentActivity.pictureRenderer).repaint();
			}
		}

		// Resizes the popup once the second image is in the row.
		if (m_currRule == 2) {
			update();
		}
	}

	/**
	 * Pause processing - sets the state STATE_IS_PAUSED if the state is STATE_PROCESSING.
	 * Does nothing if the gallery is hidden
	 */
	public void pauseProcessing() {

		if (isHide) return;

		if (m_state != STATE_PROCESSING) return;
		m_state = STATE_IS_PAUSED;
	}

	/**
	 * Shows the preview gallery menu.
	 */
	public void show() {

		if (isHide) return;

		m_mainView.setVisibility(View.VISIBLE);
		update();
	}

	/**
	 * If building has already started, this only re-shows the content and resizes the popup to the
	 * anchor width. Otherwise it starts the build at m_currRule.
	 */
	protected void showContentView() {

		if (m_contentLayout != null) {
			m_contentView.setVisibility(View.VISIBLE);

			m_mainView.measure(320, 200);
			m_popupMenu.update(m_anchorView.getWidth(), m_mainView.getMeasuredHeight());
		} else {
			if (m_state == STATE_NOT_BUILT) {
				m_contentView.setVisibility(View.VISIBLE);
				m_contentLayout = (LinearLayout) m_contentView.findViewById(R.id.phedt_content_view_lo);

				m_currRule = 0;
				// The dialog is indeterminate and not cancelable. It stays until the last preview
				// is added.
				frameProcDlg = ProgressDialog.show(m_parentActivity, "", "Preparing image...", true, false);
			}

			String rule = m_parentActivity.presetFilteringRules.getFilteringRule(m_currRule);

			m_parentActivity.imageProcessor.processImage(rule, PreviewGallery.this);

			m_state = STATE_PROCESSING;
		}

	}

	/**
	 * Update the positions and the sizes the gallery menu and the images in the gallery
	 */
	synchronized public void update() {

		// Synchronized so concurrent callers do not resize the popup at the same time.
		if (m_popupMenu == null) return;

		try {

			if (isHide) return;

			m_mainView.measure(100, 100);

			// Expanded: full screen width. Collapsed: the measured size. Hidden: a 1×1 popup at
			// 0,0, kept rather than dismissed so show() can restore it.
			if (m_contentView != null && m_contentView.getVisibility() == View.VISIBLE
					&& m_mainView.getVisibility() != View.GONE) {

				WindowManager manager = (WindowManager) m_parentActivity.getSystemService(Context.WINDOW_SERVICE);
				Display screenMetrics = manager.getDefaultDisplay();
				if (m_popupMenu == null) return;
				m_popupMenu.update(m_anchorView, 0, -m_anchorView.getHeight() - 1, screenMetrics.getWidth(),
						m_mainView.getMeasuredHeight());
			} else if (m_mainView.getVisibility() != View.GONE) {

				if (m_popupMenu == null) return;
				m_popupMenu.update(m_anchorView, 0, -m_anchorView.getHeight() - 1, m_mainView.getMeasuredWidth(),
						m_mainView.getMeasuredHeight());
			} else {
				if (m_popupMenu != null && m_popupMenu.getContentView() != null) {
					m_popupMenu.update(0, 0, 1, 1);
				}
			}
		} catch (java.lang.NullPointerException e) {
		}

	}

}
