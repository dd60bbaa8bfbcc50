/*
 * Feeds the debug log ListView from a fixed ring that holds the 50 most recent entries, oldest row
 * first and newest last. addData stores a line and notifies the list. getView reads rows through
 * LoopQueue, which turns list positions into ring slots starting at the oldest entry, and colours
 * each row by its priority.
 */
package com.minedex.debug.visual;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minedex.debug.R;

public class LogAdapter extends BaseAdapter {
    private Context context;
    private LoopQueue<LogData> mDataQueue;

    public LogAdapter(Context context) {
        this.context = context;
        mDataQueue = new LoopQueue<>(50);
    }

    public void addData(String logTxt, int priority) {
        mDataQueue.addData(new LogData(logTxt, priority));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataQueue.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the Holder kept as the view's tag saves a findViewById on every bind.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_log, null);
            holder.tv = convertView.findViewById(R.id.tv_log);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        LogData data = mDataQueue.getData(position);
        if (data != null) {
            holder.tv.setText(data.logText);
            // Only Log.ERROR lines turn red and every other priority is white. The colour is set
            // on each bind because a recycled row keeps the previous row's colour.
            if (data.priority == Log.ERROR) {
                holder.tv.setTextColor(Color.parseColor("#FF0000"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        return convertView;
    }

    private static class LogData {
        public String logText;
        public int priority;

        public LogData(String logText, int priority) {
            this.logText = logText;
            this.priority = priority;
        }
    }

    private class Holder {
        LogTextView tv;
    }

    private static class LoopQueue<T> {
        public final Object[] queueArray;
        public final int capacity;
        /**
         * Slot of the oldest entry once the ring is full. It stays 0 until count reaches capacity.
         */
        private int front = 0;
        private int count = 0;

        public LoopQueue(int capacity) {
            queueArray = new Object[capacity];
            this.capacity = capacity;
        }

        public void addData(T t) {
            if (count < capacity) {
                queueArray[count++] = t;
            } else {
                // Full: overwrite the oldest entry and move the start forward
                queueArray[front++] = t;
                // Wraps after the last slot, e.g. with capacity 50 the 51st add writes slot 0 and
                // front becomes 1.
                if (front >= capacity) {
                    front = 0;
                }
            }
        }

        public int getCount() {
            return count;
        }

        @SuppressWarnings("unchecked")
        public T getData(int viewPos) {
            int pos = (front + viewPos) % count;
            if (pos >= count) {
                pos = count - 1;
            }
            return (T) queueArray[pos];
        }
    }
}
