/*
 * Page listing the unlock records stored for one device, read once when the view is created. It
 * shows the device's name and unique id, then fetches up to RecordController.MAX_RESULT records
 * starting at offset 0 and hands them to a list adapter. The adapter formats each row's time, user
 * name and outcome. For failures, the outcome text is chosen from the stored error code. When no
 * device matches the arguments, the header stays empty and the list shows nothing.
 */
package com.minedex.blelock.plugins.device.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.UnlockRecord;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.RecordController;
import com.minedex.widget.PublicTitleLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlock records of one stored device, newest first: time, user and the result of each try.
 */
public class RecordFragment extends PageFragment {
    PublicTitleLayout titleBar;
    TextView deviceNameTv;
    TextView deviceAddressTv;
    ListView recordListView;

    Device mDevice;
    RecordAdapter mRecordAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_record, container, false);
        titleBar = ButterKnife.findById(view, R.id.title_bar);
        deviceNameTv = ButterKnife.findById(view, R.id.record_device_name_tv);
        deviceAddressTv = ButterKnife.findById(view, R.id.record_device_address_tv);
        recordListView = ButterKnife.findById(view, R.id.record_list);

        titleBar.setLeftClickListener(getBackListener());

        // The device comes from the fragment arguments, built by Store.toArguments.
        mDevice = Store.self().getDevice(getArguments());
        // The adapter is attached before updateRecords, so the list already uses it when the first
        // data change is announced.
        mRecordAdapter = new RecordAdapter(getActivity());
        recordListView.setAdapter(mRecordAdapter);

        updateRecords();
        return view;
    }

    /**
     * Also runs when there is no device: records stays null and the adapter is emptied, so the
     * page shows an empty list instead of failing.
     */
    private void updateRecords() {
        List<UnlockRecord> records = null;
        if (mDevice != null) {
            deviceNameTv.setText(mDevice.getRightName());
            // The address line is the localized prefix text followed by the device's unique id.
            deviceAddressTv.setText(getString(R.string.device_address_m) + mDevice.getUniqueId());
            // Records are looked up by the device's unique id, the same value an UnlockRecord
            // stores in uniqueId.
            records = RecordController.getRecords(mDevice.getUniqueId(), 0, RecordController.MAX_RESULT);
        }
        mRecordAdapter.setDataList(records);
        // setDataList only changes the adapter's own list. This call is what makes the ListView
        // redraw its rows.
        mRecordAdapter.notifyDataSetChanged();
    }

    /**
     * Result codes as the unlock paths report them: 1 connect failed, 2 wrong password, 4 the lock
     * was reset. Any other code is shown with its number.
     */
    private String getFailedReason(int errorCode) {
        switch (errorCode) {
            case BusinessConstants.RESULT_CONNECT_FAILED:
                return getString(R.string.connect_failed);
            case BusinessConstants.RESULT_WRONG_PASSWORD:
                return getString(R.string.password_wrong);
            case BusinessConstants.RESULT_DEVICE_RESET:
                return getString(R.string.message_had_reset);
            default:
                // A code with no text of its own is passed as the format argument of
                // record_failed_code, so its number shows on screen.
                return getString(R.string.record_failed_code, errorCode);
        }
    }

    class RecordAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Each adapter has its own formatter, since SimpleDateFormat keeps mutable state. It is
         * used only from getView.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        /**
         * The adapter owns this list and copies records into it, so the caller's list is never
         * stored or cleared here.
         */
        private List<UnlockRecord> mDataList = new ArrayList<>();

        RecordAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setDataList(List<UnlockRecord> dataList) {
            mDataList.clear();
            if (dataList != null) {
                mDataList.addAll(dataList);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordHolder holder;
            // A recycled row keeps its RecordHolder in the view tag, so the three findById lookups
            // run once per inflated row rather than once per bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_record, parent, false);
                holder = new RecordHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordHolder) convertView.getTag();
            }

            UnlockRecord record = mDataList.get(position);
            // A record with no time shows a blank time, since formatting a null date would throw.
            holder.timeTv.setText(record.getUnlockDtm() == null ? "" : mDateFormat.format(record.getUnlockDtm()));
            String userName = record.getUserName();
            holder.userTv.setText(userName == null ? getString(R.string.unknow) : userName);
            // Only the result field decides success. errorCode is read only when result is not
            // RST_UNLOCK_SUCCEED.
            if (record.getResult() == BusinessConstants.RST_UNLOCK_SUCCEED) {
                holder.resultTv.setText(getString(R.string.unlock_success));
            } else {
                holder.resultTv.setText(getFailedReason(record.getErrorCode()));
            }
            return convertView;
        }
    }

    /**
     * Holds a row's three text views. It is created once per inflated row and reused whenever that
     * row is recycled.
     */
    static class RecordHolder {
        TextView timeTv;
        TextView userTv;
        TextView resultTv;

        RecordHolder(View itemView) {
            timeTv = ButterKnife.findById(itemView, R.id.record_time_tv);
            userTv = ButterKnife.findById(itemView, R.id.record_user_tv);
            resultTv = ButterKnife.findById(itemView, R.id.record_result_tv);
        }
    }
}
