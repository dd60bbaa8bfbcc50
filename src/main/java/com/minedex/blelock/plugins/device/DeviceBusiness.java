/*
 * A device plugin whose only work is to schedule, from onCreate, a one-off cleanup of old lock
 * records through RecordController; business events are ignored.
 */
package com.minedex.blelock.plugins.device;

import android.util.Log;

import com.minedex.blelock.core.BIZEvent;
import com.minedex.blelock.core.IBusiness;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.store.controller.RecordController;

import java.util.Date;

public class DeviceBusiness extends IBusiness {

    @Override
    public void onCreate() {
        postClearRecord();
    }

    @Override
    public void bizEvent(BIZEvent event) {

    }

    // Two minutes after start, delete records older than 180 days on a background thread.
    private void postClearRecord() {
        MessageService.self().postRunnable(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable only starts a thread, so the delete does not run on the
                // thread MessageService uses for posted work.
                new Thread() {
                    @Override
                    public void run() {
                        // 15552000000 ms is 180 days of 86400000 ms each, subtracted from the
                        // current time to give the cutoff date.
                        Date beforeDtm =  new Date(System.currentTimeMillis() - 15552000000L);
                        Log.d("blelock", "---postClearRecord---beforeDtm=" + beforeDtm);
                        RecordController.deleteRecords(beforeDtm);
                    }
                }.start();
            }
        }, 120000L);
    }
}
