package com.alrozo.reallife_exp.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

/**
 * Dialogs shown on a server's request.
 */
public class Alerts {

    /** The force update dialog on screen, so that a second server reply doesn't stack another. */
    private static AlertDialog forceUpdateDialog;

    /**
     * Shows the "please update" dialog the server asks for with error code -1. The dialog can't
     * be cancelled and its only button does not close it: the button opens appURL (the store
     * page) with ACTION_VIEW, so the user can't go on with this version of the app.
     * It needs a running Activity to be shown on; with any other context nothing is shown.
     */
    public static void displayForceUpdateDialog(Context ctx, String titleText, String msg, String buttonText, final String appURL) {
        if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (forceUpdateDialog != null && forceUpdateDialog.isShowing() && forceUpdateDialog.getOwnerActivity() == ctx) {
            return;
        }
        final Activity activity = (Activity) ctx;

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "Roboto Slab regular.ttf");
        String title = titleText == null ? "" : titleText;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("", face), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(spannableStringBuilder);
        builder.setMessage(msg);
        builder.setCancelable(false);
        // The listener is set on the button after show(), so a click doesn't dismiss the dialog.
        builder.setPositiveButton(buttonText, (DialogInterface.OnClickListener) null);

        AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        forceUpdateDialog = dialog;

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appURL)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(face);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(face);
    }
}
