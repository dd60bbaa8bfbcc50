/*
 * Entry activity that hosts page fragments in one container. On creation and on each new intent,
 * it opens the home page when the store reports a logged-in user and the login page otherwise.
 * After the first page it posts the EVENT_ENABLE_BLE message. Back presses go to the base class's
 * key dispatch first.
 */
package com.minedex.blelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.core.BusinessManager;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.plugins.home.HomeBusiness;
import com.minedex.blelock.plugins.login.LoginBusiness;
import com.minedex.blelock.store.Store;

/**
 * Launcher: shows home for a logged-in user, login otherwise.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        setFragmentContainer(R.id.page_fragment_layout);
        showPage();
        MessageService.self().sendMessage(CoreConstants.EVENT_ENABLE_BLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns, so later reads see this newest intent rather
        // than the one that launched the activity.
        setIntent(intent);
        showPage();
    }

    private void showPage() {
        if (Store.self().isLogined()) {
            BusinessManager.findBusiness(HomeBusiness.class).showHome(this);
        } else {
            BusinessManager.findBusiness(LoginBusiness.class).showLogin(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when dispatchKeyDown returns true. Otherwise, and for every other
        // key, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && dispatchKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
