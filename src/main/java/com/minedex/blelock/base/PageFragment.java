package com.minedex.blelock.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.minedex.blelock.R;
import com.minedex.debug.LogUtil;

/**
 * Fragment that works with BaseActivity for back navigation, key handling and opening further
 * pages.
 */
public abstract class PageFragment extends BaseFragment {

    BaseActivity mBaseActivity;
    View.OnClickListener mBackListener;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
    * Deprecated in API level 23
    * This method was deprecated in API level 23. Use onAttach(Context) instead.
    * Called when a fragment is first attached to its activity.
    * 本方法在API-23后可以不去实现.
    */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // From API 23 onAttach(Context) does this already, so it is skipped there to avoid running
        // twice.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
     * @param savedInstanceState
     * It can be used to do final initialization once these pieces are in place, such as retrieving views or restoring state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View rootView= getView();
        LogUtil.d("cwf", "---onActivityCreated----tag=" + getTag());
        // BaseActivity.dispatchKeyDown reads this tag to find the fragment behind each container
        // child.
        rootView.setTag(R.id.fragment_tag, getTag()); //把 fragment tag绑定到fragment的根布局tag上.
    }

    /**
     * Return true to consume the key so that no other fragment gets it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    protected void onAttachToContext(Context context)
    {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mBaseActivity= (BaseActivity)context;
    }

    protected View.OnClickListener getBackListener()
    {
        if(mBackListener == null)
        {
            mBackListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            };
        }
        return mBackListener;
    }

    protected void quit()
    {
        // Pops this fragment's back stack entry, or finishes the activity when the stack is empty.
        mBaseActivity.quitFragment(getTag()); //当前的fragment tag.
    }

    protected <T extends Fragment> void enterFragment(@NonNull Class<T> fragmentClass ,@Nullable Bundle args)
    {
        enterFragment(fragmentClass, args, fragmentClass.getName());
    }

    /**
     * Replaces the current page and puts it on the back stack. Nothing happens if the fragment
     * cannot be created.
     */
    protected <T extends Fragment> void enterFragment(@NonNull Class<T> fragmentClass , @Nullable Bundle args, @Nullable String fragmentTag)
    {
        Fragment createFragment = PageActivity.createFragment(fragmentClass, args);
        fragmentTag = fragmentTag == null ? fragmentClass.getName() : fragmentTag;

        if (null != createFragment)
        {
            mBaseActivity.replaceFragment(createFragment,fragmentTag,true);
        }
    }

    protected <T extends Fragment> void addFragment(@NonNull Class<T> fragmentClass ,@Nullable Bundle args)
    {
        addFragment(fragmentClass, args, fragmentClass.getName());
    }

    /**
     * Adds on top of the current pages instead of replacing them, and also goes on the back stack.
     */
    protected <T extends Fragment> void addFragment(@NonNull Class<T> fragmentClass ,@Nullable Bundle args, @Nullable String fragmentTag)
    {
        Fragment createFragment = PageActivity.createFragment(fragmentClass, args);
        fragmentTag= fragmentTag == null ? fragmentClass.getName() : fragmentTag;

        if(null != createFragment)
        {
            mBaseActivity.addFragment(createFragment, fragmentTag, true);
        }

    }

}
