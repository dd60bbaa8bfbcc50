package com.minedex.blelock.plugins.device.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minedex.blelock.R;
import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.presenter.BindDevContract;
import com.minedex.blelock.plugins.device.presenter.BindDevPresenter;
import com.minedex.blelock.store.Store;
import com.minedex.debug.LogUtil;
import com.minedex.widget.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import es.dmoral.toasty.Toasty;

/**
 * Joins a lock shared by its admin: takes a photo of the share QR code (see QRCodeFragment) with
 * the system camera, reads it and adds the current user to that lock. It has no layout of its own
 * and finishes once the result is shown.
 */
public class ScanBindActivity extends BaseActivity implements BindDevContract.View {
    private static final int REQUEST_CAPTURE = 0x51;
    private static final String KEY_PHOTO_PATH = "photo_path";

    /**
     * The photo is read at about this many pixels on its longer side.
     */
    private static final int DECODE_SIZE = 1280;

    private BindDevPresenter mPresenter;
    private String mPhotoPath;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BindDevPresenter(this);
        // After a recreation the camera is already running; only its photo path is read back.
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        } else {
            startCapture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PHOTO_PATH, mPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void startCapture() {
        File dir = new File(AppConstants.TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photo = new File(dir, "scan_qrcode.jpg");
        // A photo left from an earlier try must not be read as this one.
        if (photo.exists()) {
            photo.delete();
        }
        mPhotoPath = photo.getAbsolutePath();

        Uri output = Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // With the ClipData set here the framework passes the file Uri on as it is, instead of
        // registering the file with MediaStore first.
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showErrorAndQuit(getString(R.string.scan_camera_failed));
        } catch (RuntimeException e) {
            // A system that refuses file Uris (FileUriExposedException): without the ClipData the
            // framework turns the output into a MediaStore content Uri of the same file.
            LogUtil.w("cwf", "---ScanBindActivity---file uri refused, retry through MediaStore");
            intent.setClipData(null);
            try {
                startActivityForResult(intent, REQUEST_CAPTURE);
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                showErrorAndQuit(getString(R.string.scan_camera_failed));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            showErrorAndQuit(getString(R.string.scan_cancelled));
            return;
        }

        String text = decodeQRCode(mPhotoPath);
        if (mPhotoPath != null) {
            new File(mPhotoPath).delete();
        }
        LogUtil.d("cwf", "---ScanBindActivity---qrcode text=" + text);
        if (text == null) {
            showErrorAndQuit(getString(R.string.scan_unreadable));
            return;
        }

        String[] lines = parseShareText(text);
        if (lines == null) {
            showErrorAndQuit(getString(R.string.scan_not_share_code));
            return;
        }
        addUser(lines[0], lines[1], lines[2]);
    }

    private void addUser(String uniqueId, String name, String password) {
        // The presenter binds as the current user, so someone must be logged in.
        if (Store.self().getUser() == null) {
            showErrorAndQuit(getString(R.string.scan_need_login));
            return;
        }
        // Adding an owned lock again would store it twice.
        if (Store.self().getDevice(uniqueId) != null) {
            showErrorAndQuit(getString(R.string.scan_device_exists));
            return;
        }

        ViewCallback callback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
                // 0: added, 2: wrong password, anything else: the lock could not be reached.
                if (resultCode == 0) {
                    Toasty.success(getApplicationContext(), getString(R.string.scan_bind_success), Toast.LENGTH_SHORT, false).show();
                    finish();
                } else if (resultCode == 2) {
                    showErrorAndQuit(getString(R.string.password_wrong));
                } else {
                    showErrorAndQuit(getString(R.string.connect_failed));
                }
            }
        };

        mProgressDialog = DialogHelper.showProgressDialog(this, getString(R.string.connect_doing), false);
        Device device = new Device(name, uniqueId);
        mPresenter.addUser(this, device, name, password, callback);
    }

    private void showErrorAndQuit(String hint) {
        Toasty.error(getApplicationContext(), hint, Toast.LENGTH_SHORT, false).show();
        finish();
    }

    /**
     * Splits a share text into unique id, name and password; null if the text is not one: it must
     * have those three lines, none empty, and the first must be a Bluetooth address.
     */
    static String[] parseShareText(String text) {
        String[] lines = text.trim().split("\r?\n");
        if (lines.length != 3) {
            return null;
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
            if (lines[i].isEmpty()) {
                return null;
            }
        }
        if (!BluetoothAdapter.checkBluetoothAddress(lines[0])) {
            return null;
        }
        return lines;
    }

    /**
     * Reads a QR code from the photo at path; null if there is no photo or no readable code.
     */
    static String decodeQRCode(String path) {
        Bitmap bitmap = decodePhoto(path, DECODE_SIZE);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (NotFoundException e) {
            LogUtil.d("cwf", "---ScanBindActivity---no qrcode found");
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the photo sampled down by a power of two to about size pixels on its longer side.
     * The file is opened here rather than through decodeFile, so the stream is closed by this code.
     */
    private static Bitmap decodePhoto(String path, int size) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decodeStream(path, options);
    }

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
