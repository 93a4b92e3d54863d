/*
 * Builds modal alert dialogs that have one OK button and restyles their text with a font loaded
 * from the app's assets. A third method reads a server JSON reply and, when its code is -1,
 * schedules a force-update dialog. Each dialog is shown only when the given Context is an Activity
 * that is not finishing; otherwise the built dialog is dropped. The font is applied after show(),
 * because the dialog's message and button views are looked up from the dialog that is already
 * showing.
 */
package com.alrozo.reallife_exp.alertbanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.alrozo.reallife_exp.customview.Alerts;
import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertDialogForAnything {
    /**
     * Shows a message with no title. Because setCancelable(false) is set, back presses and outside
     * touches do not close it, so only the OK button does. A null Context makes the call a no-op.
     */
    public static void showAlertDialogWithoutTitle(Context baseContext, String message, Boolean isFinishActivity) {
        if (baseContext != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(baseContext);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // Only show on a live activity
            if (baseContext instanceof Activity && !((Activity) baseContext).isFinishing()) {
                // show() has to run before findViewById, because the message and button views
                // belong to the dialog that is now displayed.
                Dialog dialog = dialogBuilder.show();
                // The font file is read from the app's assets folder by its exact file name,
                // including the spaces.
                Typeface face = Typeface.createFromAsset(baseContext.getAssets(), "Roboto Slab regular.ttf");

                // android.R.id.message, button1 and button2 are the platform ids for the message
                // text, the positive button and the negative button.
                TextView ig_key = (TextView) dialog.findViewById(android.R.id.message);
                TextView txt_yes = (TextView) dialog.findViewById(android.R.id.button1);
                TextView txt_No = (TextView) dialog.findViewById(android.R.id.button2);
                ig_key.setTypeface(face);
                txt_yes.setTypeface(face);
                txt_No.setTypeface(face);
            }
        }
    }

    /**
     * Same flow as the untitled variant, but it also sets a title. The font is loaded before the
     * dialog is built, so it can be used both in the title span and on the views after showing.
     */
    public static void showAlertDialogWhenComplte(Context baseContext, String title, String message, Boolean isFinishActivity) {
        if (baseContext != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(baseContext);

            Typeface face = Typeface.createFromAsset(baseContext.getAssets(), "Roboto Slab regular.ttf");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", face);
            // The span covers the whole title, from index 0 to title.length(), so every title
            // character uses the asset font. A null title throws here, since length() is called on
            // it.
            spannableStringBuilder.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialogBuilder.setTitle(spannableStringBuilder);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // Only show on a live activity
            if (baseContext instanceof Activity && !((Activity) baseContext).isFinishing()) {
                Dialog dialog = dialogBuilder.show();

                TextView ig_key = (TextView) dialog.findViewById(android.R.id.message);
                TextView txt_yes = (TextView) dialog.findViewById(android.R.id.button1);
                TextView txt_No = (TextView) dialog.findViewById(android.R.id.button2);
                ig_key.setTypeface(face);
                txt_yes.setTypeface(face);
                txt_No.setTypeface(face);
            }
        }
    }

    /**
     * Acts only when "code" is -1; any other code does nothing. If any of msg, titleText,
     * buttonText or appURL is missing, getString throws JSONException, which is printed, and no
     * dialog is scheduled.
     */
    public static void checkingForceUpdate(final Context finalActivity, JSONObject updateJsonOnject) {
        try {
            if (updateJsonOnject.getInt("code") == -1) {
                final String errorMsg = updateJsonOnject.getString("msg");
                final String titleText = updateJsonOnject.getString("titleText");
                final String buttonText = updateJsonOnject.getString("buttonText");
                final String appURL = updateJsonOnject.getString("appURL");
                // new Handler() binds to the calling thread's Looper, so the dialog is posted back
                // to that same thread about 10 ms later instead of being shown inline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Alerts.displayForceUpdateDialog(finalActivity, titleText, errorMsg, buttonText, appURL);
                    }
                }, 10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
