/*
 * Checks whether any location provider is on and, when both the GPS and network providers are off,
 * offers to open the system location settings in a dialog that uses a bundled font. isGPSOn is the
 * only public entry point. It calls the private dialog builder only in that both-off case.
 */
package com.alrozo.reallife_exp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.alrozo.reallife_exp.customview.CustomTypefaceSpan;

public class GPSUtils{
    private void buildAlertMessageNoGps(final Context context){
        if(context != null){

            final AlertDialog.Builder builder=new AlertDialog.Builder(context);
            // The same Typeface is reused for the title span here and for the message and buttons
            // after the dialog is shown.
            final Typeface font=Typeface.createFromAsset(context.getAssets(),"Roboto Slab regular.ttf");
            SpannableStringBuilder str=new SpannableStringBuilder("Location Service Disabled");
            // The span runs from 0 to the full length, so the whole title uses the custom font.
            str.setSpan(new CustomTypefaceSpan("",font),0,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(str);
            builder.setMessage("To re-enable, please go to Settings > Location and turn on Location Service for RealLife application.")
                    .setCancelable(false)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        @SuppressWarnings("static-access")
                        public void onClick(final DialogInterface dialog,final int id) {
                            // Opens the system location-source settings screen through the
                            // captured context. The user can then turn location back on.
                            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,final int id) {
                            // Cancelling simply closes the dialog. Because setCancelable(false) is
                            // set, only the two buttons can dismiss it.
                            dialog.cancel();
                        }
                    });

            // The dialog is shown only for an Activity that is not finishing. For any other
            // context the builder is prepared but nothing appears.
            if(context instanceof Activity && !((Activity)context).isFinishing()){
                final AlertDialog alert=builder.show();
                // The message and button views are looked up only after show(), because they exist
                // only once the dialog is displayed.
                final TextView messageText=(TextView)alert.findViewById(android.R.id.message);
                final TextView button_ok=(TextView)alert.findViewById(android.R.id.button1);
                final TextView button_cancel=(TextView)alert.findViewById(android.R.id.button2);
                messageText.setTypeface(font);
                button_ok.setTypeface(font);
                button_cancel.setTypeface(font);
            }
        }
    }

    public void isGPSOn(Context context){
        final LocationManager manager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both providers are disabled; either one being enabled
        // suppresses it. The context must be non-null here, since getSystemService is called
        // before the builder's null check.
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            buildAlertMessageNoGps(context);
        }
    }
}
