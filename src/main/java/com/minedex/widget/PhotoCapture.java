package com.minedex.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the system camera and crops it to a given size. The host fragment must pass
 * its onActivityResult calls on to {@link #onActivityResult(int, int, Intent)}.
 */
public class PhotoCapture {
    private static final String TAG = "PhotoCapture";
    /**
     * This code lets onActivityResult tell the camera result apart from others.
     */
    private static final int REQUEST_CAPTURE = 0x1101;

    private Activity mActivity;
    private Fragment mFragment;
    private String mDir;

    private int mWidth;
    private int mHeight;
    private OnCaptureListener mListener;
    private File mCaptureFile;

    /**
     * @param activity the host activity
     * @param fragment the fragment that starts the camera and receives its result
     * @param dir      folder for the photo and the cropped picture
     */
    public PhotoCapture(Activity activity, Fragment fragment, String dir) {
        mActivity = activity;
        mFragment = fragment;
        mDir = dir;
    }

    /**
     * Starts the system camera with its output in the folder. When the photo comes back it is
     * scaled and centre-cropped to width x height, saved in the folder and its path handed to
     * listener.onSuccess; a cancelled capture calls nothing.
     */
    public void startCapture(int width, int height, OnCaptureListener listener) {
        // Only one capture is tracked at a time. A new call replaces the size, listener and file
        // of the last one.
        mWidth = width;
        mHeight = height;
        mListener = listener;

        File dir = new File(mDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The timestamp gives each capture its own file name.
        mCaptureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");

        Uri output = Uri.fromFile(mCaptureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // With the ClipData set here the framework leaves the file Uri as it is instead of
        // registering it with MediaStore first.
        intent.setClipData(ClipData.newRawUri("", output));
        // The grants let the camera app write the photo to the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A fragment start delivers the result to the fragment, which must forward it here.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, REQUEST_CAPTURE);
        } else {
            mActivity.startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    /**
     * Handles the camera result; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null file means no capture is pending, so a repeated or stray result does nothing.
        if (requestCode != REQUEST_CAPTURE || mCaptureFile == null) {
            return;
        }
        File captureFile = mCaptureFile;
        // The file is cleared before work starts, so each capture is handled at most once.
        mCaptureFile = null;
        if (resultCode != Activity.RESULT_OK) {
            // On cancel or failure the photo file is deleted and the listener is not called.
            captureFile.delete();
            return;
        }

        Bitmap photo = decodePhoto(captureFile.getPath());
        // An undecodable photo keeps its file, and the listener is not called.
        if (photo == null) {
            Log.e(TAG, "no photo in " + captureFile);
            return;
        }

        Bitmap cropped = centerCrop(photo, mWidth, mHeight);
        File cropFile = new File(mDir, "crop_" + System.currentTimeMillis() + ".jpg");
        // If saving fails, the photo file is kept and no callback is made.
        if (save(cropped, cropFile)) {
            captureFile.delete();
            if (mListener != null) {
                mListener.onSuccess(cropFile.getPath());
            }
        }
    }

    /**
     * Decodes the photo sampled down to no less than the crop size. Null when the file holds no
     * image.
     */
    private Bitmap decodePhoto(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (mWidth > 0 && mHeight > 0) {
            // The sample is halved only while both sides stay at least the crop size, so cropping
            // never upscales. For example, a 4000x3000 photo with an 800x600 crop gets sample 4
            // and decodes at 1000x750.
            while (options.outWidth / (sample * 2) >= mWidth && options.outHeight / (sample * 2) >= mHeight) {
                sample *= 2;
            }
        }
        // New options turn inJustDecodeBounds off, so this call decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Cuts the centred part of src with the width:height ratio and scales it to width x height.
     */
    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        if (width <= 0 || height <= 0) {
            return src;
        }
        int cropW = srcW;
        // The crop takes the full width first and falls back to the full height. For example,
        // 1000x750 to 400x800: cropH 2000 > 750, so the crop is 375x750 at x 312.
        int cropH = srcW * height / width;
        if (cropH > srcH) {
            cropH = srcH;
            cropW = srcH * width / height;
        }
        // Math.max keeps createBitmap from getting a zero size at extreme ratios.
        cropW = Math.max(1, cropW);
        cropH = Math.max(1, cropH);
        Bitmap cropped = Bitmap.createBitmap(src, (srcW - cropW) / 2, (srcH - cropH) / 2, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    private static boolean save(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The JPEG is written at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " failed", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close " + file + " failed");
                }
            }
        }
    }

    /**
     * Told the path of the cropped picture.
     */
    public interface OnCaptureListener {
        void onSuccess(String path);
    }
}
