/*
 * Edits one stored device. onCreateView inflates the layout, binds views with Butter Knife, reads
 * the Device from the fragment arguments through Store, and shows its saved avatar and name.
 * Tapping the avatar row starts a PhotoCapture crop whose result is copied to the device's avatar
 * path. Tapping the name row opens a modify dialog whose non-empty input becomes the nickname and
 * is saved to the database. onActivityResult forwards results to the capture helper, and
 * onDestroyView unbinds the views.
 */
package com.minedex.blelock.plugins.device.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.common.AppConstants;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.FileUtil;
import com.minedex.widget.DialogHelper;
import com.minedex.widget.EntranceLayout;
import com.minedex.widget.PhotoCapture;
import com.minedex.widget.PublicTitleLayout;

import org.xutils.ex.DbException;

public class DeviceEditFragment extends PageFragment {
    /**
     * The capture is cropped to 288 by 384, a 3:4 portrait frame.
     */
    private static final int CROP_WIDTH = 288;
    private static final int CROP_HEIGHT = 384;
    @BindView(R.id.title_bar)
    PublicTitleLayout titleBar;
    @BindView(R.id.device_image)
    ImageView deviceImage;
    @BindView(R.id.entrance_qrcode)
    EntranceLayout entranceQrcode;
    @BindView(R.id.entrance_device_name)
    EntranceLayout entranceDeviceName;
    /**
     * Set in onCreateView and released in onDestroyView; bound views must not be used after that.
     */
    Unbinder unbinder;
    /**
     * Read from the arguments on each onCreateView; the avatar, name and QR handlers all act on
     * this instance.
     */
    private Device mDevice;
    /**
     * Created on the first avatar tap and reused after that, so onActivityResult forwards nothing
     * until then.
     */
    private PhotoCapture mPhotoCapture;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_edit, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleBar.setOnClickListener(getBackListener());
        // Must come before init(), which reads the avatar path and name from mDevice.
        mDevice = Store.self().getDevice(getArguments());
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void init() {
        updateAvatar(mDevice.getAvatarPath());
        entranceDeviceName.setHintText(mDevice.getRightName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture helper sees the result first so it can finish its capture or crop step; this
        // is skipped before the first avatar tap.
        if (mPhotoCapture != null) {
            mPhotoCapture.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateAvatar(String path) {
        // decodeFile yields null when the file is missing or not a decodable image, and in that
        // case the view keeps its default background and image.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            // The background color is cleared only once a real bitmap is shown.
            deviceImage.setBackgroundColor(Color.TRANSPARENT);
            deviceImage.setImageBitmap(bmp);
        }
    }

    @OnClick(R.id.entrance_device_avatar)
    public void onMadeAvatar() {
        if (mPhotoCapture == null) {
            mPhotoCapture = new PhotoCapture(getActivity(), this, AppConstants.TEMP_DIR);
        }
        mPhotoCapture.startCapture(CROP_WIDTH, CROP_HEIGHT, new PhotoCapture.OnCaptureListener() {
            @Override
            public void onSuccess(String path) {
                // The captured file is copied to the device's avatar path, the location init()
                // reads on the next visit.
                FileUtil.copyFile(path, mDevice.getAvatarPath());
                updateAvatar(path);
            }
        });
    }

    @OnClick(R.id.entrance_device_name)
    public void onEntranceNameEdit() {
        final DialogHelper.OnModifyCallback callback = new DialogHelper.OnModifyCallback() {
            @Override
            public void onResult(View view, Object... values) {
                // The dialog's first value is taken as the typed string; an empty entry only shows
                // an error and leaves the nickname unchanged.
                String input = (String) values[0];
                if (input.isEmpty()) {
                    showError(getString(R.string.input_name));
                } else {
                    mDevice.setNickName(input);
                    try {
                        // saveOrUpdate writes the row for mDevice; on a DbException the trace is
                        // printed and the in-memory nickname stays changed.
                        DbHelper.getDb().saveOrUpdate(mDevice);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        String title = getString(R.string.modify_device_name);
        // The dialog is prefilled with the name currently shown for the device.
        String text = mDevice.getRightName();
        String cancelText = getString(R.string.qu_xiao);
        String confirmText = getString(R.string.que_ding);
        DialogHelper.showModifyDialog(getActivity(), title, text, cancelText, confirmText,
                callback);
    }

    @OnClick(R.id.entrance_qrcode)
    public void onEntranceQRCode() {
        // The device is packed into arguments through Store, the same helper onCreateView reads
        // them with, and handed to QRCodeFragment.
        Bundle bundle = Store.self().toArguments(mDevice);
        enterFragment(QRCodeFragment.class, bundle);
    }
}
