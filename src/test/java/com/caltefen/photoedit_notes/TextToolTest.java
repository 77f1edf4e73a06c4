/*
 * Drives the note text tool under Robolectric with native graphics. Each test inflates the notes
 * toolbar layout into a bare FragmentActivity, builds an ImageNote on it and clicks its buttons as
 * a user would. The first test types text, picks a font from the list dialog and red from the
 * colour fragment. It then checks the rendered bitmap by counting pixels and replays the note from
 * its stored options. The second test checks that the colour dialog fragment is gone after the
 * activity is recreated.
 */
package com.caltefen.photoedit_notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.caltefen.photoeditor_filters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Text notes: the "label" enhance that NotesToolbarFragment opens on its layout draws the typed
 * text with the font and colour picked in its dialogs through Text2Bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {

	/**
	 * Kept so the second test can recreate the activity through it.
	 */
	private ActivityController<FragmentActivity> controller;
	private FragmentActivity activity;
	private View toolbar;
	private ImageNote note;
	/**
	 * A one-element array so the lambda in setUp can write to it; it holds the last state passed
	 * to the enhance-state listener and is false until one arrives.
	 */
	private final boolean[] doneShown = {false};

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = controller.get();
		toolbar = LayoutInflater.from(activity).inflate(R.layout.photoeditor_notestoolbar_fragment, null);
		activity.setContentView(toolbar);
		note = new ImageNote(activity);
		// The listener is attached before createToolBar, so a state reported while the toolbar is
		// wired is already recorded.
		note.setOnEnchanceChangedStateListener(state -> doneShown[0] = state);
		note.createToolBar(toolbar);
	}

	/**
	 * Counts pixels whose alpha exceeds 200 and whose low 24 bits equal rgb, so faint antialiased
	 * edges are skipped; for rgb 0xFF0000, pixel 0xFFFF0000 counts but 0x80FF0000 does not.
	 */
	private static int countPixels(Bitmap bitmap, int rgb) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int p = bitmap.getPixel(x, y);
				if (Color.alpha(p) > 200 && (p & 0xFFFFFF) == rgb)
					n++;
			}
		return n;
	}

	@Test
	public void typedTextIsDrawnInTheChosenFontAndColour() {
		((EditText) toolbar.findViewById(R.id.phedt_note_text)).setText("Hi");
		// Typing text alone must make the note report a true state.
		assertTrue(doneShown[0]);

		// The font dialog lists the files of assets/fonts.
		toolbar.findViewById(R.id.phedt_note_font_btn).performClick();
		AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter fontList = fonts.getListView().getAdapter();
		assertEquals(4, fontList.getCount());
		// The index is found by file name, so the test does not depend on the order the four fonts
		// are listed in.
		int gothic = 0;
		while (!"URWGothic-Book.otf".equals(fontList.getItem(gothic)))
			gothic++;
		shadowOf(fonts).clickOnItem(gothic);

		// The colour dialog opens on the preset grid; its first cell is red.
		toolbar.findViewById(R.id.phedt_note_color_btn).performClick();
		// Idling commits the fragment transaction so findFragmentByTag can see the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ColorDialog colors = (ColorDialog) activity.getSupportFragmentManager().findFragmentByTag("note_color");
		GridView grid = (GridView) colors.getView().findViewById(R.id.phedt_colors_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Idling again lets the dismissal commit, so the fragment is expected to be removed after
		// a colour is picked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("note_color"));

		Bitmap text = note.createNoteBitmap();
		// More than 50 opaque red pixels show the text was drawn in the picked colour, and zero
		// opaque white pixels show the background is not filled white.
		assertTrue(countPixels(text, 0xFF0000) > 50);
		assertEquals(0, countPixels(text, 0xFFFFFF));
		// The same text in the system font comes out another size.
		Bitmap systemFont = Text2Bitmap.drawText2("Hi", Color.RED, Typeface.DEFAULT, 96f);
		// A different width from the default-typeface rendering shows the picked font was applied.
		assertNotEquals(systemFont.getWidth(), text.getWidth());

		// Undo replays the note from the options stored for it.
		Pair<String, Object>[] options = note.getFilterOptions();
		ImageNote replayed = new ImageNote(activity);
		replayed.setFilterOptions(options);
		// sameAs compares size and every pixel, so the options must carry the text, font and
		// colour in full.
		assertTrue(replayed.createNoteBitmap().sameAs(text));
	}

	@Test
	public void aColourDialogThatTheSystemRecreatesHasNoNoteAndCloses() {
		toolbar.findViewById(R.id.phedt_note_color_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating destroys the activity and restores its fragments into a new one; after
		// idling, the restored colour dialog has no note to serve and must have removed itself.
		FragmentActivity recreated = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(recreated.getSupportFragmentManager().findFragmentByTag("note_color"));
	}
}
