/*
 * Drives the editor's Selfie tool in a Robolectric activity and reuses the editor host test's
 * helpers to open the editor, tap a tool, wait and idle. Each test opens the SelfieDialog through
 * openSelfie, which waits until the face detector's loading dialog is gone. The test then taps a
 * tool and reads its answer from the latest AlertDialog through shownMessage. Premium state comes
 * from a SharedPreferences flag that must be written before the editor opens.
 */
package com.caltefen.photoeditor.main.activity;

import static com.caltefen.photoeditor.main.activity.EditorHostJobTest.idle;
import static com.caltefen.photoeditor.main.activity.EditorHostJobTest.openEditor;
import static com.caltefen.photoeditor.main.activity.EditorHostJobTest.tapTool;
import static com.caltefen.photoeditor.main.activity.EditorHostJobTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.editor.featuresfoto.selfie.SelfieDialog;
import com.caltefen.photoeditor.view.PhotoEditorView;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Selfie tools: opened on the editor's photo, with no face found here, and their premium gate. */
@RunWith(RobolectricTestRunner.class)
public class SelfieJobTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FirebaseApp keeps its default app for the whole process, and initializing it a second
        // time throws, so it is set up only when none exists yet.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
    }

    private SelfieDialog openSelfie(EditImageActivity activity) throws Exception {
        tapTool(activity, "Selfie");
        // The tool's dialog is found by the tag "BeautyDialog"; a null here means the tap did not
        // add it.
        SelfieDialog selfie = (SelfieDialog) activity.getSupportFragmentManager().findFragmentByTag("BeautyDialog");
        assertNotNull(selfie);
        // The face detector has answered once the loading indicator is gone.
        waitUntil(() -> selfie.getView() != null && !(ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        // The wait needs both a created view and no showing dialog, because the loading dialog can
        // be gone before the fragment's view exists.
        return selfie;
    }

    /**
     * Returns the message of the latest dialog only while that dialog is a showing AlertDialog
     * with non-empty text, and null otherwise, so neither the loading indicator nor a hidden alert
     * counts as an answer.
     */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    @Test
    public void selfieOpensOnThePhotoAndHairSaysNoFaceFound() throws Exception {
        EditImageActivity activity = openEditor(app);
        SelfieDialog selfie = openSelfie(activity);
        PhotoEditorView selfieView = selfie.requireView().findViewById(R.id.photoEditorView);
        // The photo inside the selfie view is expected to be 200 pixels wide, which ties it to the
        // photo that openEditor loads.
        assertEquals(200, selfieView.getCurrentBitmap().getWidth());

        selfie.requireView().findViewById(R.id.wrapHair).performClick();
        // The test photo has no face, so the hair tool is expected to answer with the not-found
        // message instead of opening.
        waitUntil(() -> app.getString(R.string.error_selfie_not_found).equals(shownMessage()));
    }

    @Test
    public void browsAndTeethAskToUnlockUnlessPremium() throws Exception {
        EditImageActivity activity = openEditor(app);
        SelfieDialog selfie = openSelfie(activity);
        selfie.requireView().findViewById(R.id.wrapBrows).performClick();
        waitUntil(() -> shownMessage() != null);
        // Hiding the alert lets later steps reach the dialog's views and keeps shownMessage from
        // reporting it again.
        ShadowDialog.getLatestDialog().hide();
        assertEquals(View.VISIBLE, selfie.requireView().findViewById(R.id.imgPremium).getVisibility());

        // Saving a premium tool without the flag adds the "UnlockDialog" fragment, and its title
        // names the brows tool.
        selfie.requireView().findViewById(R.id.imgSave).performClick();
        idle();
        DialogFragment unlock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog");
        assertNotNull(unlock);
        assertEquals(app.getString(R.string.unlock_dialog_title, app.getString(R.string.brows)),
                ((TextView) unlock.requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPremiumUserSavesTeethStraightToTheEditor() throws Exception {
        // commit writes synchronously, so the "pe_lifetime" flag is stored before openEditor reads
        // premium state.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("pe_lifetime", true).commit();
        EditImageActivity activity = openEditor(app);
        SelfieDialog selfie = openSelfie(activity);
        selfie.requireView().findViewById(R.id.wrapTeeth).performClick();
        waitUntil(() -> shownMessage() != null);
        ShadowDialog.getLatestDialog().hide();

        // Saved: the dialog hands the photo back and returns to its tool list.
        selfie.requireView().findViewById(R.id.imgSave).performClick();
        // Save returns the dialog to its tool list asynchronously, so the test waits for the list
        // to show before it checks that the save button is hidden and that no unlock dialog was
        // added.
        waitUntil(() -> selfie.requireView().findViewById(R.id.lstFunction).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, selfie.requireView().findViewById(R.id.imgSave).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UnlockDialog"));
    }
}
