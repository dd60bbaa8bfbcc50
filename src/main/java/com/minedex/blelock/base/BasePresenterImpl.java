/*
 * Presenter base whose constructor ignores the view it receives. removeDevice deletes a device
 * from the database, then from the in-memory Store, then sends EVENT_SHOW_MAIN synchronously.
 */
package com.minedex.blelock.base;

import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.store.Store;

import org.xutils.ex.DbException;

public abstract class BasePresenterImpl implements BasePresenter {

    public BasePresenterImpl(BaseView baseView)
    {

    }

    public void removeDevice(Device device)
    {
        try {
            DbHelper.getDb().deleteById(Device.class, device.getId());
        } catch (DbException e) {
            // A database failure is only printed; the Store removal and the event still happen.
            e.printStackTrace();
        }

        Store.self().removeDevice(device);
        MessageService.self().sendMessageSync(CoreConstants.EVENT_SHOW_MAIN, null);
    }
}
