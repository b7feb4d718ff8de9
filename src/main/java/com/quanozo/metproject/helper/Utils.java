/*
 * Static helpers for images and files: one truncates a Calendar to midnight, one builds a
 * timestamped photo path in the public Pictures directory, one Base64-encodes a file's bytes, one
 * resolves a content Uri to a filesystem path through MediaStore, and one scales an image to fit a
 * box and writes it to a temp file. The methods share no state. The Uri resolver and the resizer
 * read resources and the content resolver through ApplicationLoader.applicationContext, so that
 * context must already be set when they run.
 */
package com.quanozo.metproject.helper;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.quanozo.metproject.ApplicationLoader;

import org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Changes the given Calendar in place and returns nothing. The date and time zone stay; the
     * clock goes to 00:00:00.000. For example, 14:35:12.250 on some day becomes 00:00 on that same
     * day.
     */
    public static void calendarClearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Returns a File object only; nothing is created on disk. At 14:05:09 the name ends in
     * _140509.jpg, so two calls within the same second give the same path. If the Pictures
     * directory does not exist, an IOException is thrown; the directory is not created.
     */
    public static File getOutputPhotoFile() throws IOException {
        File mMediaStorageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (mMediaStorageDir.exists()) {
            String mTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            return new File(mMediaStorageDir, "IMG_" + mTimeStamp + ".jpg");
        }
        throw new IOException("Dir media storage not exits");
    }

    /**
     * The whole file is loaded into memory before encoding. NO_WRAP yields one line with no line
     * breaks. If the read throws an IOException, the trace is printed and null is returned.
     */
    public static String encodeBase64(String path) {
        File file = new File(path);
        String encodedImage = null;
        System.gc();
        try {
            encodedImage = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Returns null for android.resource Uris and the raw path for file Uris. Any other Uri is
     * looked up in the MediaStore DATA column. Every exception is caught and turns into a null
     * result.
     */
    public static String getPathFileFromUri(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {
            String scheme = contentUri.getScheme();
            if("android.resource".equals(scheme)) {
                return res;
            } else if("file".equals(scheme)) {
                return contentUri.getPath();
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String wholeID = DocumentsContract.getDocumentId(contentUri);
                // A document id such as "image:42" yields "42", which is matched against _ID in
                // the external images table. An id with no colon throws an index error, which the
                // catch turns into null.
                String id = wholeID.split(":")[1];
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor = ApplicationLoader.applicationContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, sel, new String[]{id}, null);
            } else {
                cursor = ApplicationLoader.applicationContext.getContentResolver().query(contentUri, proj, null, null, null);
            }
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read. On an empty cursor, moveToFirst returns false and
                // getString throws; that exception is caught, so res stays null.
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, the early returns included; the cursor is still null on
            // those paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns pathImage unchanged when the decoded image already fits inside widthResize ×
     * heightResize. Otherwise the image is scaled keeping its aspect ratio, written to temp.png or
     * temp.jpg in public Pictures, and that absolute path is returned. Every call reuses the same
     * temp name, so an earlier result is overwritten. The method returns null when the directory
     * is missing or when any step throws.
     */
    public static String resizeImage(String pathImage, int widthResize, int heightResize, Bitmap.CompressFormat compressFormat) {
        FileInputStream in = null;
        BufferedInputStream buf = null;
        try {
            in = new FileInputStream(pathImage);
            buf = new BufferedInputStream(in);
            byte[] bMapArray = new byte[buf.available()];
            buf.read(bMapArray);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            DisplayMetrics dm = ApplicationLoader.applicationContext.getResources().getDisplayMetrics();
            // The decode density is taken from the screen's densityDpi.
            opts.inDensity = dm.densityDpi;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length, opts);
            if (in != null) {
                in.close();
            }
            if (buf != null) {
                buf.close();
            }
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            // Example: an 800×600 image with bounds 1024×768 fits, so no scaled file is written.
            if (sourceWidth <= widthResize && sourceHeight <= heightResize)
                return pathImage;

            File mMediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (mMediaStorageDir.exists()) {
                int resizeImageWidth;
                int resizeImageHeight;
                // Only the longer source side is pinned to its bound, and the other side follows
                // by integer ratio. Example: 4000×3000 with widthResize 1024 gives
                // 1024×(3000·1024/4000) = 1024×768. Square images take the height branch.
                if (sourceWidth > sourceHeight) {
                    resizeImageWidth = widthResize;
                    resizeImageHeight = (sourceHeight * widthResize) / sourceWidth;
                } else {
                    resizeImageHeight = heightResize;
                    resizeImageWidth = (sourceWidth * heightResize) / sourceHeight;
                }
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, resizeImageWidth, resizeImageHeight, false);
                String nameBitmap = "temp.";
                // Only PNG gets a .png name; every other format is named .jpg. The bytes are still
                // compressed with the requested compressFormat.
                if (compressFormat.equals(Bitmap.CompressFormat.PNG)) {
                    nameBitmap += "png";
                } else if (compressFormat.equals(Bitmap.CompressFormat.JPEG)) {
                    nameBitmap += "jpg";
                } else {
                    nameBitmap += "jpg";
                }
                File tempFile = new File(mMediaStorageDir, nameBitmap);
                FileOutputStream fOut = new FileOutputStream(tempFile);
                resizeBitmap.compress(compressFormat, 100, fOut);
                fOut.flush();
                fOut.close();
                bitmap.recycle();
                resizeBitmap.recycle();
                return tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
