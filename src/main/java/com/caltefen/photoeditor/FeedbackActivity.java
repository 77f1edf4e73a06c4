/*
 * Shows the feedback layout and closes on any click routed to onClick; only a click on button2
 * first shows a confirmation toast.
 */
package com.caltefen.photoeditor;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public final class FeedbackActivity extends AppCompatActivity {

  @Override
  protected final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_activity);
  }

  public final void onClick(View v) {
    if (v.getId()== R.id.button2) {
      Toast.makeText(this, R.string.feedback__toast_wo_confirm, Toast.LENGTH_SHORT).show();
    }
    // Runs for every clicked view, not only button2.
    finish();
  }
}
