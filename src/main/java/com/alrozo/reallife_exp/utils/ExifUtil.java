/*
 * Turns a decoded photo upright using the orientation stored in its image file's EXIF data: each
 * orientation is mapped to a Matrix, and a transformed copy of the bitmap is drawn.
 */
package com.alrozo.reallife_exp.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class ExifUtil {

    /**
     * Returns the bitmap turned upright according to the EXIF orientation of the image file, or
     * the bitmap itself when the file has none, cannot be read, or the path is null.
     */
    public static Bitmap rotateBitmap(String imagePath, Bitmap bitmap) {
        if (imagePath == null || bitmap == null) {
            return bitmap;
        }
        int orientation;
        try {
            // A missing tag reads as ORIENTATION_NORMAL, so a file with no orientation data falls
            // through to the default case.
            orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            // The set call replaces the matrix and postScale is applied after the rotation, so
            // transpose is a quarter turn followed by a horizontal mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // NORMAL, UNDEFINED and unknown values need no change, so the same object comes back
            // and nothing is copied.
            default:
                return bitmap;
        }
        try {
            // A quarter turn swaps the sides, so a 4000x3000 bitmap comes back as 3000x4000.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // If there is no memory for the copy, the unrotated bitmap is returned instead of the
            // call failing.
            return bitmap;
        }
    }
}
