/*
 * Lists Bluetooth devices found during a scan. addDevice turns each BluetoothDevice and its signal
 * strength into a Device and appends it unless its address is already listed. getView shows name,
 * address and RSSI per row, and setSelected marks one row as selected and refreshes the list. Row
 * views are recycled through a DeviceHolder kept in the view's tag, and taps on a row's content
 * panel go to the item click listener with that row's position.
 */
package com.minedex.blelock.plugins.device.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minedex.blelock.R;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.utils.JavaUtil;

import java.util.ArrayList;
import java.util.List;

public class NewDevAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * May be null; getCount and getItem treat null as empty, and addDevice creates the list on
     * demand.
     */
    private List<Device> mDataList;
    private OnItemClickListener mItemClickListener;
    private OnMenuItemClickListener mMenuItemClickListener;

    public NewDevAdapter(Context context, List<Device> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public List<Device> getDataList() {
        return mDataList;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setDataList(List<Device> list) {
        mDataList = list;
    }

    /**
     * Returns false and changes nothing when a listed Device's uniqueId equals the scanned
     * address, so a second scan hit for the same address keeps the first RSSI; it does not call
     * notifyDataSetChanged either.
     */
    public boolean addDevice(BluetoothDevice bluetoothDevice, int rssi) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        for (Device device : mDataList) {
            if (JavaUtil.equals(device.getUniqueId(), bluetoothDevice.getAddress())) {
                return false;
            }
        }
        Device device = new Device(bluetoothDevice.getName(), bluetoothDevice.getAddress());
        device.setBluetoothDevice(bluetoothDevice, rssi);
        mDataList.add(device);
        return true;
    }

    /**
     * When pos is in range exactly one device ends up selected; a pos of -1 or past the end clears
     * every selection.
     */
    public void setSelected(int pos) {
        if (mDataList != null) {
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
                Device device = mDataList.get(i);
                device.setSelected(i == pos);
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position yields null rather than an exception.
        return mDataList != null && position >= 0 && position < mDataList.size() ? mDataList.get
                (position) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DeviceHolder holder;
        // A null view means a new row, so it is inflated and DeviceHolder stores itself in the
        // tag; a recycled view already carries its holder there.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_new_device, parent, false);
            holder = new DeviceHolder(view);
        } else {
            holder = (DeviceHolder) view.getTag();
        }
        Device device = mDataList.get(position);
        holder.deviceNameTv.setText(device.getName());
        holder.deviceAddressTv.setText(device.getUniqueId());
        // The RSSI is shown after a space with a "db" suffix, for example -67 becomes " -67db".
        holder.deviceSignalTv.setText(" " + device.getRssi() + "db");

        // The listener captures this call's position, so a recycled row is rebound to its new
        // position each time getView runs.
        if (mItemClickListener != null) {
            holder.contentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(view, position);
                }
            });
        }

        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int position);
    }

    public static class DeviceHolder {
        @BindView(R.id.contentPanel)
        View contentPanel;
        @BindView(R.id.device_name)
        TextView deviceNameTv;
        @BindView(R.id.device_address)
        TextView deviceAddressTv;
        @BindView(R.id.device_signal)
        TextView deviceSignalTv;

        /**
         * Binding and then tagging the row view is what lets getView recover this holder from a
         * recycled view.
         */
        public DeviceHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }
}
