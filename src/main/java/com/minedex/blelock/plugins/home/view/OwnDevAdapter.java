/*
 * Shows a list of Device entries in a RecyclerView and applies Bluetooth scan results to those
 * entries. updateDevice and updateOnline change Device state without notifying the view, so a
 * caller must refresh the adapter afterwards; setSelected notifies by itself. Selection lives on
 * the Device objects, not in the adapter. Row taps and long presses go to OnItemClickListener, and
 * taps on the "more" icon go through this adapter's own onClick to OnMenuItemClickListener.
 */
package com.minedex.blelock.plugins.home.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minedex.blelock.R;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.utils.JavaUtil;

import java.util.ArrayList;
import java.util.List;

public class OwnDevAdapter extends RecyclerView.Adapter<OwnDevAdapter.DeviceHolder> implements View.OnClickListener {
    private Context mContext;

    /**
     * Stored by reference from the constructor or setDataList, so changes made by the caller
     * appear on the next bind; it may be null, which the accessors treat as empty.
     */
    private List<Device> mDataList;

    private OnItemClickListener mItemClickListener;

    private OnMenuItemClickListener mMenuItemClickListener;

    public OwnDevAdapter(Context context, List<Device> deviceList) {
        this.mContext = context;
        this.mDataList = deviceList;
    }

    /**
     * Finds the first entry whose unique id equals the Bluetooth address and updates its RSSI. It
     * returns true only when that entry had no BluetoothDevice yet. Example: address X reported at
     * -60 with no device attached gives true; X again at -55 updates the RSSI and gives false; an
     * unknown address gives false.
     */
    public boolean updateDevice(BluetoothDevice bluetoothDevice, int rssi) {
        if (mDataList == null) {
            // The new empty list is kept, so the loop finds nothing and the call returns false.
            mDataList = new ArrayList<>();
        }
        // 蓝牙地址匹配
        for (Device dev : mDataList) {
            if (JavaUtil.equals(dev.getUniqueId(), bluetoothDevice.getAddress())) {
                dev.setRssi(rssi);
                if (dev.getBluetoothDevice() == null) {
                    dev.setBluetoothDevice(bluetoothDevice, rssi);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public List<Device> getDataList() {
        return mDataList;
    }

    public void setDataList(List<Device> dataList) {
        this.mDataList = dataList;
    }

    public void sortDeviceList() {
        Device.sortList(this.mDataList);
    }

    /**
     * 更新在线状态
     *
     * @param deviceList 设备列表
     */
    public void updateOnline(List<BluetoothDevice> deviceList) {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }

        // 将不存在的对象置空
        for (Device device : mDataList) {
            // Entries whose BluetoothDevice is absent from deviceList lose it and get RSSI -1000;
            // entries already holding null are reset again unless deviceList contains null.
            if (!deviceList.contains(device.getBluetoothDevice())) {
                device.setBluetoothDevice(null, -1000);
            }
        }
    }

    public void setSelected(int pos) {
        if (mDataList != null) {
            int len = mDataList.size();
            // An out-of-range pos changes nothing and does not notify. Example: with size 3, pos 1
            // leaves only index 1 selected, while pos 3 is ignored.
            if (pos >= 0 && pos < len) {
                for (int i = 0; i < len; i++) {
                    Device device = mDataList.get(i);
                    device.setSelected(i == pos);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the first selected entry, or null when none is selected or the list is null.
     */
    public Device getSelected() {
        if (mDataList != null) {
            for (Device device : mDataList) {
                if (device.isSelected()) {
                    return device;
                }
            }
        }
        return null;
    }

    public Device getDevice(int pos) {
        if (mDataList != null && pos >= 0 && pos < mDataList.size()) {
            return mDataList.get(pos);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_own_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceHolder holder, int position) {
        final Device device = mDataList.get(position);
        holder.deviceNameTv.setText(device.getRightName());
        holder.onlineIv.setImageResource(device.isOnline() ? R.drawable.ble_online : R.drawable.ble_offline);
        // The label comes from the string resource joined to the unlock time by a full-width
        // colon.
        String time = mContext.getString(R.string.kai_suo_shi_chang) + "：" + device.getUnlockTimeStr(mContext);
        holder.unlockTimeTv.setText(time);
        String role = mContext.getString(R.string.quan_xian) + device.getRoleString(mContext);
        holder.userRoleTv.setText(role);

        // A disabled view does not fire click listeners, so offline rows ignore taps even though
        // listeners are attached.
        holder.contentPanel.setEnabled(device.isOnline());
        // The listener is checked at bind time, so setting one later affects only rows bound after
        // that.
        if (mItemClickListener != null) {
            holder.contentPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind, so
                    // it stays correct if rows have moved since.
                    int pos = holder.getLayoutPosition();
                    mItemClickListener.onItemClick(holder.contentPanel, pos);
                }
            });
            holder.contentPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mItemClickListener.onItemLongClick(holder.contentPanel, pos);
                    // Returning false leaves the long press unconsumed, so the framework may also
                    // deliver a normal click when the finger lifts.
                    return false;
                }
            });
        }

        // The holder is stored in the tag so the single adapter-level listener can recover the row
        // position.
        holder.moreIv.setTag(holder);
        holder.moreIv.setOnClickListener(this);
    }

    /**
     * One listener instance serves every "more" icon; the position comes from the holder stored in
     * the view's tag.
     */
    @Override
    public void onClick(View v) {
        if (mMenuItemClickListener != null) {
            OwnDevAdapter.DeviceHolder holder = (DeviceHolder) v.getTag();
            int pos = holder.getLayoutPosition();
            mMenuItemClickListener.onMenuItemClick(v, pos);
        }
    }

    private void updateAvatar(ImageView deviceImage, String path) {
        // decodeFile gives null for a missing or undecodable file, which falls back to the
        // launcher icon.
        Bitmap avatar = BitmapFactory.decodeFile(path);
        if (avatar != null) {
            deviceImage.setImageBitmap(avatar);
        } else {
            deviceImage.setImageResource(R.drawable.ic_launcher);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int position);
    }


    /**
     * The fields are package-private so the ButterKnife binding class can assign them when the
     * constructor calls ButterKnife.bind.
     */
    public static class DeviceHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contentPanel)
        View contentPanel;
        @BindView(R.id.device_image)
        ImageView deviceImage;
        @BindView(R.id.device_online_iv)
        ImageView onlineIv;
        @BindView(R.id.device_name)
        TextView deviceNameTv;
        @BindView(R.id.unlock_time_tv)
        TextView unlockTimeTv;
        @BindView(R.id.user_role_tv)
        TextView userRoleTv;
        @BindView(R.id.device_more_iv)
        ImageView moreIv;

        public DeviceHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
