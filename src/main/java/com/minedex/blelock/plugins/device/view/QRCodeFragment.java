/*
 * Page that finds a device from its arguments, shows the device's name and renders the device's
 * share text as a QR code sized in screen pixels. createQRCode encodes the text with ZXing and
 * copies the module matrix into a bitmap one pixel at a time. If no device matches the arguments,
 * the name and image stay empty. If encoding fails, an error message is shown instead of the
 * image.
 */
package com.minedex.blelock.plugins.device.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.store.Store;
import com.minedex.widget.PublicTitleLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the share QR code of one stored device. ScanBindActivity reads the same text back.
 */
public class QRCodeFragment extends PageFragment {
    /**
     * Edge of the QR image in dp.
     */
    private static final int QRCODE_SIZE = 240;

    /**
     * These views are found by id in onCreateView rather than through a binding class.
     */
    PublicTitleLayout titleBar;
    TextView deviceNameTv;
    ImageView qrcodeIv;

    Device mDevice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_qrcode, container, false);
        titleBar = ButterKnife.findById(view, R.id.title_bar);
        deviceNameTv = ButterKnife.findById(view, R.id.qrcode_device_name_tv);
        qrcodeIv = ButterKnife.findById(view, R.id.qrcode_iv);

        titleBar.setLeftClickListener(getBackListener());

        mDevice = Store.self().getDevice(getArguments());
        if (mDevice != null) {
            deviceNameTv.setText(mDevice.getRightName());
            // Converts dp to pixels, rounded to the nearest pixel: at density 2.0, 240 * 2.0 + 0.5
            // = 480.5, which casts to 480; at density 1.5 it is 360.5, which casts to 360.
            int size = (int) (QRCODE_SIZE * getResources().getDisplayMetrics().density + 0.5f);
            Bitmap bitmap = createQRCode(toShareText(mDevice), size);
            if (bitmap != null) {
                qrcodeIv.setImageBitmap(bitmap);
            } else {
                showError(getString(R.string.qrcode_create_failed));
            }
        }
        return view;
    }

    /**
     * The share text: unique id, name and password, one a line.
     */
    public static String toShareText(Device device) {
        // A missing password becomes an empty string, not the text "null" that string
        // concatenation would produce.
        String password = device.getPassword() == null ? "" : device.getPassword();
        return device.getUniqueId() + "\n" + device.getRightName() + "\n" + password;
    }

    /**
     * Draws the text as a black-on-white QR code of size x size pixels; null if it cannot be
     * encoded.
     */
    public static Bitmap createQRCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // The name may be Chinese, so the text goes in as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Sets a quiet zone of one module instead of the library's wider default, leaving more of
        // the square for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The requested size is only a minimum, so the matrix width and height are read back
            // below rather than assumed to equal size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row, so module (x, y) lands at index y * width + x; in
                // a 480-pixel-wide image, (3, 2) lands at 963.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
