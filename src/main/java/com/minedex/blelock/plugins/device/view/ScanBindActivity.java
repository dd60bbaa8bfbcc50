package com.minedex.blelock.plugins.device.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minedex.blelock.R;
import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.presenter.BindDevContract;
import com.minedex.blelock.plugins.device.presenter.BindDevPresenter;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.BitmapUtil;
import com.minedex.widget.DialogHelper;

import java.io.File;
import java.util.Collections;

import es.dmoral.toasty.Toasty;

/**
 * Joins a lock shared by its admin: takes a photo of the share QR code (see QRCodeFragment) with
 * the system camera, reads it and adds the current user to that lock. It has no layout of its own
 * and finishes once the result is shown.
 */
public class ScanBindActivity extends BaseActivity implements BindDevContract.View {
    /**
     * The request code matched in onActivityResult. Results for any other code are ignored.
     */
    private static final int REQUEST_CAPTURE = 0x51;

    private BindDevPresenter mPresenter;
    private File mPhoto;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BindDevPresenter(this);
        mPhoto = new File(AppConstants.TEMP_DIR, "scan_qrcode.jpg");
        // Removes any earlier photo, so a capture that writes nothing cannot leave an old photo to
        // be read.
        mPhoto.delete();
        Uri output = Uri.fromFile(mPhoto);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // With the ClipData set here the framework passes the file Uri on as it is, instead of
        // registering the file with MediaStore first.
        intent.setClipData(ClipData.newRawUri("", output));
        // These grants apply to the Uri in the ClipData, letting the camera app write the photo.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // Cancel or failure ends the activity, since it has no screen of its own.
            showErrorAndQuit(getString(R.string.scan_cancelled));
            return;
        }
        String text = decodeQRCode(BitmapUtil.decodeImage(mPhoto.getPath(), 1024));
        // The photo is deleted once decoded, whether or not a code was found.
        mPhoto.delete();
        if (text == null) {
            showErrorAndQuit(getString(R.string.scan_unreadable));
            return;
        }
        // A share text: unique id, name and password, one a line.
        String[] lines = text.split("\n");
        // A name containing a line break also fails this check.
        if (lines.length != 3) {
            showErrorAndQuit(getString(R.string.scan_not_share_code));
            return;
        }
        addUser(lines[0], lines[1], lines[2]);
    }

    private void addUser(String uniqueId, String name, String password) {
        ViewCallback callback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                // Dismissed before any outcome is shown. Every branch then finishes the activity.
                mProgressDialog.dismiss();
                // 0: added, 2: wrong password, anything else: the lock could not be reached.
                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    Toasty.success(getApplicationContext(), getString(R.string.scan_bind_success), Toast.LENGTH_SHORT, false).show();
                    finish();
                } else if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                    showErrorAndQuit(getString(R.string.password_wrong));
                } else {
                    showErrorAndQuit(getString(R.string.connect_failed));
                }
            }
        };
        // Shown before addUser starts. onResult dismisses it.
        mProgressDialog = DialogHelper.showProgressDialog(this, getString(R.string.connect_doing), false);
        Device device = Store.self().getDevice(uniqueId);
        // A lock already in the Store is reused. Otherwise a new Device is built from the scanned
        // name and unique id.
        mPresenter.addUser(this, device != null ? device : new Device(name, uniqueId), name, password, callback);
    }

    private void showErrorAndQuit(String hint) {
        // Uses the application context so the toast stays after finish.
        Toasty.error(getApplicationContext(), hint, Toast.LENGTH_SHORT, false).show();
        finish();
    }

    /**
     * Reads a QR code from the photo; null if there is no photo or no readable code.
     */
    private static String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1024 x 768 photo needs 786,432 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // Reads the text as UTF-8, the same character set QRCodeFragment writes with.
            return new QRCodeReader().decode(binaryBitmap,
                    Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
