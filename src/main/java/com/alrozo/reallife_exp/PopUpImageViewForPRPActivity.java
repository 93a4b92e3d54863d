/*
 * Displays a JPEG that the caller places in the static jpegByteArray before starting this
 * activity, shown full-screen in a touch-enabled image view. When promptType is 15 the toolbar
 * shows a delete item. Choosing it opens a bottom sheet, and confirming there finishes with
 * RESULT_OK and isDeleted 1. Pressing home with type 15 finishes with isDeleted 0. The nested
 * ScaleListener updates mScaleFactor and applies it to imageView2.
 */
package com.alrozo.reallife_exp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alrozo.reallife_exp.custom_view.TouchPopUpImageView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.utils.Utils;

public class PopUpImageViewForPRPActivity extends RealLifeExpActivity {

    /**
     * Running pinch scale for imageView2, kept between 0.1 and 10 by ScaleListener.
     */
    private float mScaleFactor = (float) 1.0;
    public ImageView imageView2;
    public Toolbar mToolbar;
    /**
     * Handed over through a static field rather than the intent, so it must be non-null when
     * onCreate runs or reading its length throws.
     */
    public static byte[] jpegByteArray;
    public int promptType;
    public BottomSheetDialog bottomSheetDialog;
    private ScaleGestureDetector mScaleGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up_image_view_for_prp);

        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.applyFontForToolbarTitle(this, mToolbar);

        // Absent extras give -1, which matches neither 10 nor 15, so the delete item keeps
        // whatever visibility the menu resource declares.
        promptType = getIntent().getIntExtra("PromptType", -1);

        TouchPopUpImageView smileImageView = (TouchPopUpImageView) findViewById(R.id.fullPRPImageView);

        Bitmap bmp = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);
        smileImageView.setImageBitmap(bmp);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_prp_popup, null);

        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        Typeface typeface_regular = Typeface.createFromAsset(getAssets(), "Roboto regular.ttf");
        TextView deleteBtn = view.findViewById(R.id.deleteBtn);
        TextView cancelTxt = view.findViewById(R.id.cancel);

        deleteBtn.setTypeface(typeface_regular);
        cancelTxt.setTypeface(typeface_regular);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The launching intent is reused as the result data, so its original extras go
                // back to the caller along with isDeleted.
                Intent intent = getIntent();
                intent.putExtra("isDeleted", 1);
                setResult(RESULT_OK, intent);

                // finish only schedules teardown, so the sheet still has to be dismissed
                // explicitly after it.
                finish();
                bottomSheetDialog.dismiss();

            }
        });


        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomSheetDialog.dismiss();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_prp_pop_up_imageview, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static field outlives the activity. Clearing it when the viewer closes drops the image
        // bytes, so the next launch must set it again; a rotation's new instance still reads them.
        if (isFinishing()) jpegByteArray = null; /* cleanup bitmap source */
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Only type 15 sets a result here; other types finish without setResult, so the
                // caller receives RESULT_CANCELED.
                if(promptType == 15){

                    Intent intent = getIntent();
                    intent.putExtra("isDeleted", 0);
                    setResult(RESULT_OK, intent);

                }

                finish();

                return true;

            case R.id.deleteBtn:

                // The toolbar item only opens the confirmation sheet; the result is set by the
                // sheet's delete button.
                bottomSheetDialog.show();

                return true;
        }

        // Any other item is consumed without calling super.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteMenuItem = menu.findItem(R.id.deleteBtn);

        if(promptType == 10){
            deleteMenuItem.setVisible(false);
        }else if(promptType == 15){
            deleteMenuItem.setVisible(true);
        }


        return true;
    }

    public class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scales multiply across gestures: at 2.0 a gesture factor of 6 gives 12, which is
            // clamped to 10.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            imageView2.setScaleX(mScaleFactor);
            imageView2.setScaleY(mScaleFactor);
            return true;
        }
    }
}
