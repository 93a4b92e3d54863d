package com.alrozo.reallife_exp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.manager.NotificationManager;
import com.alrozo.reallife_exp.model.MediaData;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.services.PromptResponseDataService;
import com.alrozo.reallife_exp.services.SessionInstanceUpdateService;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.RunnTimePermissions;
import com.alrozo.reallife_exp.utils.Utils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PromptViewActivity extends RealLifeExpActivity {

    public BottomSheetDialog bottomSheetDialog;
    public int countExistingData = 0;

    /*START: PRP prompt variables*/
    public ImageView[] picResponseImageView = new ImageView[3];
    public ImageView[] zoomOverlayimageView = new ImageView[3];
    public FrameLayout[] prpFrameLayout = new FrameLayout[3];
    public Button okBtn ;
    public int Index = 0;// index of the current prompt in promptItems
    public PromptResponseDataService promptResponseDataService = null;
    /*END: PRP prompt variables*/


    public NotificationManager notifManager;

    public HashMap prpModelData; // PRP prompt media index vs media data
    public HashMap prpImageData; // PRP prompt media index vs image bytes
    public HashMap prpAllModelData; // PRP prompt promptID vs media data map

    public Typeface rRFont;  // fonts

    public ArrayList promptItems;
    public SqliteDb theDb;
    public Uri imageUri;
    public int sessionInstanceCount;
    public PakItem pakInfo;
    public SessionInstanceUpdateService sessionInstanceUpdateService = null;

    public ProgressDialog progressBarDialog;

    public IntentFilter successMediaIDIntentFilet =
            new IntentFilter("com.alrozo.reallife_exp.media_id");

    public int countTotalRemainMedia = 0;

    public boolean isRegisteredBroadCast = false;
    public boolean checkUpdateLastPromptOnce;
    public int countMediaDataInThisSession = 0;

    private void picturePrompt(PromptItem p) {

        /* Always intialize the single pic frame according to the prompt */
        for (int i = 0; i < 3; i++) {
            if (i < p.getRangeHiVal()) {
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.VISIBLE);
                prpFrameLayout[i].setVisibility(View.VISIBLE);
            } else {
                picResponseImageView[i].setVisibility(View.GONE);
                zoomOverlayimageView[i].setVisibility(View.GONE);
                prpFrameLayout[i].setVisibility(View.GONE);
            }
        }

        ArrayList<PromptItem> promptItemList = promptItems;
        // get prompt ID from the list
        prpModelData = (HashMap) prpAllModelData.get(promptItemList.get(Index).getPromptID());
        /* Work on a copy of the stored model data of this prompt, or start with an empty one */
        if (prpModelData != null) {
            prpModelData = (HashMap) prpModelData.clone();
        } else {
            prpModelData = new HashMap();
        }
        // set the counter of exiting data is zero to count the current number of pictures
        countExistingData = 0;
        for (int i = 0; i < 3; i++) {
            MediaData md = (MediaData) prpModelData.get(i);
            if (md == null || md.getMediaPath().isEmpty()) {
                /* if model dont have any photo then show the photo button */
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.GONE);
                picResponseImageView[i].setImageResource(R.drawable.photo_button_812h);
            } else {
                /** if model have a photo then show full view */
                picResponseImageView[i].setVisibility(View.VISIBLE);
                zoomOverlayimageView[i].setVisibility(View.VISIBLE);
                /** According to the path bind the data of photo to the imageview or img button */

                // read the encrypted image from disk and decrypt it with openssl
                byte[] encryptedData = readByteFromJpegFile(md.getMediaPath());
                byte[] decryptedData = Utils.opensslDecryptData(encryptedData);

                //Bind the decrypted image to imageview
                Bitmap bitMap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);
                picResponseImageView[i].setImageBitmap(bitMap);
                //store the image data in prp model
                prpImageData.put(i, decryptedData);
                // Count each pictures
                countExistingData++;
            }
        }
        // save the existing data as result value of a prompt
        if (countExistingData > 0) {
            promptItemList.get(Index).setResultVal(String.valueOf(countExistingData));
        }
        // if the existing data are greater than low range , then allow to save
        if (countExistingData >= p.getRangeLoVal()) {
            okBtn.setEnabled(true);
        }
    }

    private byte[] removeLocationFromImage(byte[] data, String imagePath) {
        // When location is not disabled for the pak, clear the GPS attributes read from the data;
        // the returned bytes are the input bytes
        if (pakInfo.getDisableLocation() == 0) {
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(data);
                ExifInterface exifInterface = new ExifInterface(in);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                in.close();
            } catch (Exception ex) {

            }
        }
        return data;
    }

    private void resetDataFromMediaTable(PromptItem p) {
        for (int i = 0; i < p.getRangeHiVal(); i++) {
            MediaData md = (MediaData) prpModelData.get(i);
            String val;

            if (md != null && md.getMediaID() != 0) {
                // if MediaID wanted to be specified, then add column MediaID and its value
                val = "insert or replace into MediaData (MediaID, MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values (" + md.getMediaID() + ", '" + "image" + "', '" + "" + "', '" + "" + "', '" + "jpeg" + "', 0, 0, '" + "" + "', " + md.getMediaNo() + ", -1)";
            } else {
                val = "insert or replace into MediaData ( MediaType, MediaPath, MediaName, MediaExtension, MediaCreateDate, MediaImportDate, MediaSource, MediaNo, ServerResponseID) values ('" + "image" + "', '" + "" + "', '" + "" + "', '" + "jpeg" + "', 0, 0, '" + "" + "', " + md.getMediaNo() + ", -1)";
            }
            theDb.executeQuery(val);
            // get the ID of this totally new media data and store it in the model
            if (md != null && md.getMediaID() == 0) {
                int max[] = new int[1];
                max[0] = Integer.parseInt((String) ((HashMap) theDb.selectColumns("MediaData", new String[]{"MAX(MediaID)"}, "", "", "").get(0)).get("MAX(MediaID)"));
                md.setMediaID(max[0]);
            }
        }
    }

    private void resetPRPData(PromptItem p) {
        boolean first = true;
        String ids = "";

        for (int i = 0; i < 3; i++) {
            if (prpModelData.get(i) != null) {
                if (!((MediaData) prpModelData.get(i)).getMediaPath().equals("")) {
                    ids = ids + (first==true?((MediaData) prpModelData.get(i)).getMediaID()+"":(","+((MediaData) prpModelData.get(i)).getMediaID()));
                    first = false;

                    deleteImageFromFile(i); //Delete old file

                    countMediaDataInThisSession--;
                    ((MediaData) prpModelData.get(i)).setMediaCreateDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaImportDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaName(""); ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaPath("");  ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaSource("");  ///??? NotNull constrain in table ???
                }
            } else {
                MediaData md = new MediaData("image", "", "", "jpeg", 0, 0, "", i + 1, -1);
                prpModelData.put(i, md);
            }
        }

        resetDataFromMediaTable(p);

        insertDataToResponseMediaXRefTable(p.getPromptID(), p.getRangeHiVal());

        deleteMediaTableDataWithMediaIDs(ids);

        prpAllModelData.put(p.getPromptID(), new HashMap(prpModelData));
    }

    private void saveImageToPRPMap(Bitmap pictureBitmap, String pictureFile, int mediaCreateDate, int mediaNo) {

        File imagePath = Utils.getSurveryImageUploadFolderPath();

        if (!imagePath.exists()) {
            imagePath.mkdir();
        }
        int importTime = Utils.getCurrentTimestamp();

        String imageFileName = generatePRPMediaNameForMediaNo(mediaNo + 1, importTime);
        String imagePathNameWithExtension = imagePath.getPath() + "/" + imageFileName + ".jpeg";

        MediaData md = new MediaData("image", imagePathNameWithExtension, imageFileName, "jpeg", mediaCreateDate, importTime, pictureFile, mediaNo + 1, -1);

        // keep the MediaID of the entry being replaced
        if (prpModelData.get(mediaNo) != null && ((MediaData) prpModelData.get(mediaNo)).getMediaID() != 0) {
            md.setMediaID(((MediaData) prpModelData.get(mediaNo)).getMediaID());
        }

        // Convert bitmap to byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] bytes = stream.toByteArray();

        prpImageData.put(mediaNo, bytes);
        prpModelData.put(mediaNo, md);

        countMediaDataInThisSession++;


    }

    private void savePRPData(PromptItem p) {

        for (int i = 0; i < 3; i++) {
            if (prpModelData.get(i) != null) {
                if(prpImageData.get(i) == null){
                    deleteImageFromFile(i); //Delete old file
                    ((MediaData) prpModelData.get(i)).setMediaCreateDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaImportDate(0);
                    ((MediaData) prpModelData.get(i)).setMediaName(""); ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaPath("");  ///??? NotNull constrain in table ???
                    ((MediaData) prpModelData.get(i)).setMediaSource("");  ///??? NotNull constrain in table ???
                }else if (!((MediaData) prpModelData.get(i)).getMediaPath().equals("")) { //new data is here, I mean not deleted

                    isOldFileExistThenDelete(p, ((MediaData) prpModelData.get(i)).getMediaNo());

                    byte[] ImageData = removeLocationFromImage((byte[]) prpImageData.get(i), ((MediaData) prpModelData.get(i)).getMediaName() + ".jpeg");

                    byte[] encryptedData = Utils.opensslEncryptDataByte(ImageData);

                    saveToInternalStorage(encryptedData, ((MediaData) prpModelData.get(i)).getMediaName() + ".jpeg");
                }
            } else {
                MediaData md = new MediaData("image", "", "", "jpeg", 0, 0, "", i + 1, -1);
                prpModelData.put(i, md);
            }
        }

        insertDataToModelDataTable(p.getRangeHiVal());
        insertDataToResponseMediaXRefTable(p.getPromptID(), p.getRangeHiVal());

        prpAllModelData.put(p.getPromptID(), new HashMap(prpModelData));


    }

    private String saveToInternalStorage(byte[] byteArray, String fileName) {

        File imagePath = Utils.getSurveryImageUploadFolderPath();

        File mypath = new File(imagePath, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            fos.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagePath.getAbsolutePath();
    }

    private void loadImageFromStorage(String path) {

        try {
            File f = new File(path, "profile.jpg");
            BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    private void sessionEndCalculation(boolean isComplete) {

        ArrayList<PromptItem> promptItemList = promptItems;
        PromptItem p = promptItemList.get(Index);

        String colNames[] = {"ServerResponseID", "SessionInstanceEndTime", "IsComplete"};
        String colVals[] = {"-1", (Utils.getCurrentTimestampInMillis()) + "", "0"};

        if (isComplete) {
            colVals[2] = "1";
            theDb.executeQuery("update SessionDef set CompletedInstance = CompletedInstance + 1 where SessionDefID = " + p.getSessionDefID());
            checkUpdateLastPromptOnce = false;
            if (p.getSessDefType().equals("Notif-Init")) {
                notifManager.scheduleLimitToRangeOfResponseForPak(pakInfo);
            }
        }

        String cond = " where " + "SessionDefID" + "=" + p.getSessionDefID() + " and " + "SessionInstanceNo" + "=" + sessionInstanceCount + " and DownloadNo = " + pakInfo.getDownloadNo();

        theDb.updateRecordIntoTable("SessionResponse", colNames, colVals, cond);

        sessionInstanceUpdateService.sendSessionResponseDataAsynchronously();


    }

    private void onSessionFinishedFromFinishDialogue(boolean isComplete) {
        sessionEndCalculation(isComplete);
        promptResponseDataService.sendPromptResponseDataAsynchronously();
        AppController.isResponseServiceCallFromPromptView = true;
        scheduleTriggerSessionsForPromptResponses(); //Schedule sessions which are prompt response type

    }

    private void openDialog(int positionNo) {
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_prp_prompt, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);

        TextView cameraText = view.findViewById(R.id.camera);
        TextView galleryText = view.findViewById(R.id.gallery);
        TextView cancelText = view.findViewById(R.id.cancel);

        cameraText.setTypeface(rRFont);
        galleryText.setTypeface(rRFont);
        cancelText.setTypeface(rRFont);

        LinearLayout cameraLayout = view.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = view.findViewById(R.id.galaryLayout);
        if (((PromptItem) promptItems.get(Index)).getRangeType() == 1) // Camera range Type
        {
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
        } else if (((PromptItem) promptItems.get(Index)).getRangeType() == 2) // Gallery Range type
        {
            cameraLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.VISIBLE);
        } else if (((PromptItem) promptItems.get(Index)).getRangeType() == 0) //both range type
        {
            cameraLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.VISIBLE);
        }

        cameraText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int requestCode = 20 + positionNo;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) { // up to API 30 the storage permission is requested first
                    if (RunnTimePermissions.hasPermissions(PromptViewActivity.this, RunnTimePermissions.WRITE_EXTERNAL_PERMISSIONS)) {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    } else if (RunnTimePermissions.neverAskAgainSelected(PromptViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        RunnTimePermissions.displayNeverAskAgainDialog(PromptViewActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    }
                } else {
                    takePhotoFromCamera(requestCode);
                }
                bottomSheetDialog.dismiss();

            }
        });
        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int requestCode = 10 + positionNo;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){ // up to API 30 the storage permission is requested first
                    if (RunnTimePermissions.hasPermissions(PromptViewActivity.this, RunnTimePermissions.WRITE_EXTERNAL_PERMISSIONS)) {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    } else if (RunnTimePermissions.neverAskAgainSelected(PromptViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        RunnTimePermissions.displayNeverAskAgainDialog(PromptViewActivity.this);
                    } else {
                        ActivityCompat.requestPermissions(PromptViewActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                requestCode
                        );
                    }
                }else {
                    takePhotoFromGallery(requestCode);
                }
                bottomSheetDialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }
    private void takePhotoFromCamera(int requestCode) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, requestCode);


    }

    private void takePhotoFromGallery(int requestCode) {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, requestCode);

    }


    private void showAlertDialogProgressBar() {

        if (!isRegisteredBroadCast) {

            isRegisteredBroadCast = true;

            countTotalRemainMedia = AppController.getMediaDataServiceInstance().getAllMediaDataFromDB().size();

            progressBarDialog = new ProgressDialog(this);

            successMediaIDIntentFilet.addAction("com.alrozo.reallife_exp.remainMediaDataCount");

            registerReceiver(mediaIDBroadcastReceiver, successMediaIDIntentFilet);

            progressBarDialog.setTitle("Upload Status");
            progressBarDialog.setMessage("Please give us some time to upload your photos.");
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progressBarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressBarDialog.dismiss();
                            Constants.isFinish = false;
                            finish();
                        }
                    });

            // Set Progress
            progressBarDialog.setProgress(0);

            // Set Maximum Progress
            progressBarDialog.setMax(countTotalRemainMedia);

            // Display Progress Bar
            progressBarDialog.show();


        }
    }


}
