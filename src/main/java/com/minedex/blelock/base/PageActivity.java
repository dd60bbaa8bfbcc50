/*
 * Generic host activity whose single page is a fragment named in its launch intent.
 * startWithFragment packs the class name, optional arguments and a tag, which defaults to the
 * class name. onCreate builds that fragment by reflection and puts it in the container without a
 * back stack entry. Only the back key is passed to the hosted PageFragments. On recreation, only
 * the class name comes back from saved state.
 */
package com.minedex.blelock.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.minedex.blelock.R;
import com.minedex.debug.LogUtil;

public class PageActivity extends BaseActivity {

    /**
     * Keys shared by the launch intent and the saved state bundle.
     */
    public static final String FRAGMENT_CLASS= "fragment_cls";
    public static final String FRAGMENT_TAG= "fragment_tag";
    public static final String FRAGMENT_ARGS= "fragment_args";

    private String fragmentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseApplication.self().initAppFolders();
        setContentView(R.layout.activity_common);
        // The container must be set before any transaction or key dispatch uses it.
        setFragmentContainer(R.id.page_fragment_layout);

        // On recreation only the class name is read back; the fragment manager restores the
        // fragments itself, so no new one is created here.
        if(savedInstanceState != null)
        {
            fragmentClass= savedInstanceState.getString(FRAGMENT_CLASS);
            LogUtil.d("cwf", "---PageActivity auto rebuild by className=" + fragmentClass);
        }
        else
        {
            Intent intent= getIntent();
            fragmentClass = intent.getStringExtra(PageActivity.FRAGMENT_CLASS);
            Bundle arg= intent.getBundleExtra(PageActivity.FRAGMENT_ARGS);
            String fragmentTag= intent.getStringExtra(PageActivity.FRAGMENT_TAG);

            mFragmentManager= getFragmentManager();
            Fragment fra= createFragment(fragmentClass, arg);
            if(fra == null) {
                LogUtil.d("cwf", "---PageActivity can not create fragment by className=" + fragmentClass);
            }
            else
            {
                FragmentTransaction beginTrans = mFragmentManager.beginTransaction();
                // The root fragment is kept off the back stack, so while it is the only page
                // hasBackStack is false and quitFragment finishes the activity.
                beginTrans.replace(getFragmentContainer(), fra, fragmentTag);
                beginTrans.commit(); //this fragment will not be added to back stack.
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        LogUtil.d("cwf", "---do enter onSaveInstanceState---");
        // Only the class name is saved; the tag and arguments are not.
        outState.putString(FRAGMENT_CLASS, fragmentClass);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the fragments; other keys go straight to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dispatchKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void startWithFragment(Context context,Class<?> fragmentClass,Bundle bundle)
    {
        startWithFragment(context,fragmentClass, bundle, fragmentClass.getName());
    }

    public static void startWithFragment(@NonNull Context context,@NonNull Class<?> fragmentClass, @Nullable Bundle bundle, @Nullable String fragmentTag)
    {
        Intent intent=new Intent(context,PageActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(PageActivity.FRAGMENT_CLASS,fragmentClass.getName());
        if(bundle != null) {
            intent.putExtra(PageActivity.FRAGMENT_ARGS, bundle);
        }

        // A null tag falls back to the class name, the same default as the three-argument
        // overload.
        intent.putExtra(PageActivity.FRAGMENT_TAG, (fragmentTag == null) ? fragmentClass.getName() : fragmentTag);
        context.startActivity(intent);
    }
}
