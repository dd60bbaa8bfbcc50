/*
 * Groups empty View and Presenter interfaces for device settings; PasswordPresenter also
 * implements this Presenter.
 */
package com.minedex.blelock.plugins.device.presenter;

import com.minedex.blelock.base.BasePresenter;
import com.minedex.blelock.base.BaseView;

public interface DevSettingContract {
    interface View extends BaseView{
    }

    interface Presenter extends BasePresenter {
    }
}
