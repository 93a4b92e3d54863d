/*
 * Shows styled alert dialogs and reports whether any network is connected. The static
 * showAlertDialogToNetworkConnection and the instance method AlertDialogToOut both load a font
 * from the app's assets. Each applies that font to the title through a span, then to the message
 * and button views once the dialog is shown. isConnectingToInternet checks connectivity through
 * the context passed to the constructor.
 */
package com.alrozo.reallife_exp.condetector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;

public class ConnectionDetector {
	/**
	 * Holds the builder from the latest AlertDialogToOut call.
	 */
	public AlertDialog.Builder alertDialog2;

	/**
	 * Returns at once for a null context, and shows the dialog only when the context is an
	 * Activity that is not finishing, so other contexts get no dialog.
	 */
	public static void showAlertDialogToNetworkConnection(Context context,
														  String title, String message, Boolean status) {

		if(context== null){
			return;
		}

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        Typeface roboto_slab = Typeface.createFromAsset(context.getAssets(),
                "Roboto Slab regular.ttf");

        SpannableStringBuilder str1 = new SpannableStringBuilder(title);
        // The span covers the whole title, from index 0 to its length.
        str1.setSpan(new CustomTypefaceSpan("", roboto_slab), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog.setTitle(str1);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // OK only closes the dialog.
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Showing Alert Message
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {

				// The message and button views exist only after show, so the typeface is applied
				// afterwards.
				Dialog dialog = alertDialog.show();
				TextView messageText = (TextView) dialog
						.findViewById(android.R.id.message);
				TextView button1 = (TextView) dialog
						.findViewById(android.R.id.button1);
				TextView button2 = (TextView) dialog
						.findViewById(android.R.id.button2);
				messageText.setTypeface(roboto_slab);
				button1.setTypeface(roboto_slab);
				button2.setTypeface(roboto_slab);

			}
		}

    }

    /**
     * Context used by isConnectingToInternet.
     */
    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    /**
     * Asks the user to confirm exit; unlike the static dialog it is shown without checking for a
     * null context or a finishing Activity.
     */
    public void AlertDialogToOut(Context context) {

        alertDialog2 = new AlertDialog.Builder(context);

        Typeface roboto_slab = Typeface.createFromAsset(context.getAssets(),
                "Roboto Slab regular.ttf");

        SpannableStringBuilder str1 = new SpannableStringBuilder("Exit!");
        // End index 5 matches the length of "Exit!".
        str1.setSpan(new CustomTypefaceSpan("", roboto_slab), 0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog2.setTitle(str1);

        // Setting Dialog Message
        alertDialog2.setMessage("Are You Want to Exit?");

        alertDialog2
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process with status 1 rather than finishing an activity.
                        System.exit(1);

                    }
                });
        alertDialog2.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialogs = alertDialog2.show();
        TextView messageText = (TextView) dialogs.findViewById(android.R.id.message);
        TextView button1 = (TextView) dialogs.findViewById(android.R.id.button1);
        TextView button2 = (TextView) dialogs.findViewById(android.R.id.button2);
        messageText.setTypeface(roboto_slab);
        button1.setTypeface(roboto_slab);
        button2.setTypeface(roboto_slab);

    }

    /**
     * Checking for all possible internet providers
     **/
    public boolean isConnectingToInternet() {
        // Returns true on the first network whose state is CONNECTED; returns false when the
        // service or the list is null or none is connected.
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }

            }
        }
        return false;
    }


}
