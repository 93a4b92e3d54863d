/*
 * A non-cancelable-by-outside-touch dialog that shows upload progress as "current/total" text and
 * a percentage bar. Callers set the total with setTotalCount, then report progress with
 * updateUploadStatus. The view fields are only looked up in onStart, so counts reported earlier
 * are kept in lastCount and replayed once the views exist.
 */
package com.alrozo.reallife_exp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private Button closeButton;
    private ProgressBar progressBar;
    private TextView titleText, uploadStatus;
    private int totalCount = 0;
    /**
     * Last count passed to updateUploadStatus, replayed by onStart.
     */
    private int lastCount = 0;

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(R.layout.progress_dialog);

        final Dialog uploadDialog = builder.create();
        uploadDialog.setCanceledOnTouchOutside(false);
        return uploadDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            progressBar = getDialog().findViewById(R.id.progressBar);
            titleText = getDialog().findViewById(R.id.titleText);
            uploadStatus = getDialog().findViewById(R.id.uploadStatus);
            closeButton = getDialog().findViewById(R.id.closeButton);

            // Set up the close button
            closeButton.setOnClickListener(v -> dismiss());

            // Replays progress reported before the dialog's views were available.
            updateUploadStatus(lastCount);
        }
    }

    /**
     * Titles set before onStart find titleText null and are dropped, not stored.
     */
    public void setDialogTitle(final String title) {

        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
        // A new total also resets displayed progress to zero.
        updateUploadStatus(0);
    }

    public void updateUploadStatus(int currentCount) {
        lastCount = currentCount;
        // A zero total skips drawing, which also keeps the division below from dividing by zero.
        if (uploadStatus != null && progressBar != null && totalCount != 0) {

            uploadStatus.setText(currentCount + "/" + totalCount);
            // For 3 of 8 the ratio 0.375 times 100 gives 37.5, which the int cast truncates to 37.
            progressBar.setProgress((int) ((double) currentCount / totalCount * 100));
        }
    }
}
