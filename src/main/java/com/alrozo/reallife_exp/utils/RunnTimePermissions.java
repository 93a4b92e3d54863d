/*
 * Checks and requests Android runtime permissions for storage writing and fine location, each
 * group with its own request code. It also tracks a per-permission flag in private preferences.
 * neverAskAgainSelected compares that flag with the system's current rationale status.
 * displayNeverAskAgainDialog sends the user to this app's settings page to grant storage
 * permission by hand.
 */
package com.alrozo.reallife_exp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RunnTimePermissions{
    /**
     * The request codes 456, 457 and PERMISSION_ALL (1) let the result callback tell the three
     * kinds of request apart.
     */
    public static final int PERMISSION_WRITE_EXTERNAL=456;
    public static final int ACCESS_FINE_LOCATION_EXTERNAL=457;
    public static String[] PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
    public static String[] WRITE_EXTERNAL_PERMISSIONS={Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] ACCESS_FINE_LOCATION_PERMISSIONS={Manifest.permission.ACCESS_FINE_LOCATION};
    public static int PERMISSION_ALL=1;

    /**
     * Returns true for a null context, null permissions or an empty list. Otherwise it returns
     * false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context,String... permissions){
        if(context!=null && permissions!=null){
            for(String permission : permissions){
                if(ContextCompat.checkSelfPermission(context,permission)!=PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }

    public static void requestForWriteExternalStoragePermissions(Context context){
        if(!hasPermissions(context,WRITE_EXTERNAL_PERMISSIONS)){
            // The context must be an Activity or the cast throws. The whole array is requested
            // whenever any entry is missing.
            ActivityCompat.requestPermissions((Activity)context,WRITE_EXTERNAL_PERMISSIONS,PERMISSION_WRITE_EXTERNAL);
        }
    }

    public static void requestForLocationPermissions(Context context){
        if(!hasPermissions(context,ACCESS_FINE_LOCATION_PERMISSIONS)){
            ActivityCompat.requestPermissions((Activity)context,ACCESS_FINE_LOCATION_PERMISSIONS,ACCESS_FINE_LOCATION_EXTERNAL);
        }
    }

    public static void requestForAllRuntimePermissions(Context context){
        if(!hasPermissions(context,PERMISSIONS)){
            ActivityCompat.requestPermissions((Activity)context,PERMISSIONS,PERMISSION_ALL);
        }
    }

    public static void setShouldShowStatus(Context context,String permission){
        // One preference file holds flags for any permission, keyed by the permission string.
        SharedPreferences genPrefs=context.getSharedPreferences("WRITE_EXTERNAL_PREFERENCES",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=genPrefs.edit();
        editor.putBoolean(permission,true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static boolean getRatinaleDisplayStatus(Context context,String permission){
        SharedPreferences genPrefs=context.getSharedPreferences("WRITE_EXTERNAL_PREFERENCES",
                Context.MODE_PRIVATE);
        // Defaults to false when no flag has been stored for this permission.
        boolean ratinaleDisplayStatus=genPrefs.getBoolean(permission,false);
        return ratinaleDisplayStatus;
    }

    /**
     * shouldShowRequestPermissionRationale used here needs API 23 or higher.
     */
    @RequiresApi(api=Build.VERSION_CODES.M)
    public static boolean neverAskAgainSelected(Activity activity,String permission){
        boolean prevShouldShowStatus=getRatinaleDisplayStatus(activity,permission);
        boolean currShouldShowStatus=activity.shouldShowRequestPermissionRationale(permission);
        // Returns true whenever the stored flag and the live value differ. For example, stored
        // true and current false gives true, while never stored and current false gives false.
        return prevShouldShowStatus!=currShouldShowStatus;
    }

    public static void displayNeverAskAgainDialog(final Context context){
        if(context==null){
            return;
        }
        final AlertDialog.Builder neverAskAgainDialog=new AlertDialog.Builder(context);
        neverAskAgainDialog.setMessage("RealLife Exp needs permission to store photos. Please provide permission and try to "
                +"download the Pak again.  To provide permission, tap Settings > Permissions > Storage.");
        neverAskAgainDialog.setCancelable(false);
        // Dismisses the dialog and opens the system app-details screen for this package, where
        // permissions can be changed.
        neverAskAgainDialog.setPositiveButton("Settings",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(final DialogInterface dialog,final int which){
                dialog.dismiss();
                if(context==null){
                    return;
                }
                final Intent myintent=new Intent();
                myintent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                final Uri uri=Uri.fromParts("package",context.getPackageName(),null);
                myintent.setData(uri);
                context.startActivity(myintent);

            }
        });
        // A null listener means Cancel just closes the dialog.
        neverAskAgainDialog.setNegativeButton("Cancel",null);

        // The font is applied only after show(), because the message and button views are
        // available only once the dialog is displayed.
        final AlertDialog neverAskDialog=neverAskAgainDialog.show();
        final Typeface font=Typeface.createFromAsset(context.getAssets(),"Roboto Slab regular.ttf");
        final TextView messageText=(TextView)neverAskDialog.findViewById(android.R.id.message);
        final TextView button_ok=(TextView)neverAskDialog.findViewById(android.R.id.button1);
        final TextView button_cancel=(TextView)neverAskDialog.findViewById(android.R.id.button2);
        messageText.setTypeface(font);
        button_ok.setTypeface(font);
        button_cancel.setTypeface(font);
    }
}
