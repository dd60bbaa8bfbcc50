/*
 * Base activity that hosts fragments in a single container view, set by setFragmentContainer
 * before any add, replace or key dispatch. Fragments go in through FragmentManager transactions,
 * each named by its tag and optionally placed on the back stack under that same name. That naming
 * lets quitFragment pop back to a given tag. Key presses reach PageFragments by reading the
 * fragment tag stored on each container child's root view. Static helpers build fragments by
 * reflection and color or emulate the status bar.
 */
package com.minedex.blelock.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.minedex.blelock.R;
import com.minedex.debug.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Sentinel: addFragment and replaceFragment return it when commit throws, and compat takes it
     * to mean no status color was given.
     */
    private static final int INVALID_VAL = -1;
    /**
     * Status bar fill used on the KitKat path when the caller gives no color.
     */
    private static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    /**
     * Id of the view group every transaction targets; it stays zero until setFragmentContainer is
     * called.
     */
    private int mContainerId;
    protected  FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, since the window rejects feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFragmentManager= getFragmentManager();
    }

    /**
     * 设置用于切换fragment的界面容器.
     * @param layoutId
     */
    protected void setFragmentContainer(int layoutId)
    {
        mContainerId= layoutId;
    }

    protected int getFragmentContainer()
    {
        return mContainerId;
    }

    //把按键分发给容器里的PageFragment，让fragment能收到按键消息.
    public boolean dispatchKeyDown(int keyCode, KeyEvent event)
    {
        // Each child of the container is a fragment root view whose tag was set in
        // PageFragment.onActivityCreated.
        ViewGroup fragmentLayout= (ViewGroup)findViewById(mContainerId);
        int size= fragmentLayout.getChildCount();
        // Fragments are asked in the container's child order, and the first one that consumes the
        // key stops the loop.
        List<String> tagList= new ArrayList<String>();
        for(int i= 0;i< size;++i)
        {
            View layout_child= fragmentLayout.getChildAt(i);
            LogUtil.d("cwf", "fragmentLayout["+i+"].tag[id]="+layout_child.getTag(R.id.fragment_tag));
            String fraTag= layout_child.getTag(R.id.fragment_tag).toString(); //得到从容器里获取的fragment tag.
            tagList.add(fraTag);
        }
        for(String tag: tagList)
        {
            Fragment fra= mFragmentManager.findFragmentByTag(tag);
            // Tags that match no fragment, and fragments that are not PageFragments, are skipped.
            if(fra instanceof PageFragment)
            {
                PageFragment bf= (PageFragment)fra;
                if (bf.onKeyDown(keyCode, event))
                {
                    return true; //当键使用，让其它的fragment不再处理.
                }
            }
        }
        return false;
    }

    public boolean hasBackStack()
    {
        return mFragmentManager.getBackStackEntryCount() > 0;
    }

    public void quitFragment(String tag)
    {
        // With entries on the stack, this pops the entry named tag and every entry above it; for
        // example, [A, B, C] with "B" leaves [A], and an unknown tag pops nothing. With an empty
        // stack the page is the root, so the activity finishes.
        if (hasBackStack())
        {
            mFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else
        {
            finish();
        }
    }

    public int addFragment(Fragment target, String targetTag, boolean addToStack)
    {
        return addFragment(target, targetTag, addToStack, true);
    }

    public int addFragment(Fragment target, String targetTag, boolean addToStack, boolean animated)
    {
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        if(animated)
        {
            // Only an enter animation, with 0 for exit, because add leaves the existing fragments
            // in place.
            trans.setCustomAnimations(R.animator.slide_in_left, 0);
        }

        // add layers the target over the fragments already in the container, so dispatchKeyDown
        // may see several children.
        trans.add(mContainerId, target, targetTag);

        if (addToStack)
        {
            // The entry name equals the tag so that quitFragment(tag) can find and pop it.
            trans.addToBackStack(targetTag);
        }
        int res;
        try
        {
            // commit returns the back stack entry id when addToStack is true, and a negative
            // number otherwise. It throws IllegalStateException when called after the activity has
            // saved its state; that case is mapped to INVALID_VAL.
            res = trans.commit();
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
            res = INVALID_VAL;
        }

        return res;
    }

    public int replaceFragment(Fragment target, String targetTag, boolean addToStack)
    {
        return replaceFragment(target, targetTag, addToStack, true);
    }

    public int replaceFragment(Fragment target, String targetTag, boolean addToStack, boolean animated)
    {
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        if(animated)
        {
            trans.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);

        }
        // replace removes every fragment now in the container before adding target.
        trans.replace(mContainerId, target, targetTag);

        if (addToStack)
        {
            trans.addToBackStack(targetTag);
        }
        int res;
        try
        {
            res= trans.commit();
        }
        catch(IllegalStateException ex)
        {
            ex.printStackTrace();
            res= INVALID_VAL;
        }

        return res;
    }

    public void clearBackStack()
    {
        int count= mFragmentManager.getBackStackEntryCount();
        if(count > 0)
        {
            FragmentManager.BackStackEntry bottomStack= mFragmentManager.getBackStackEntryAt(0);
            LogUtil.d("cwf", "---clearBackStack---count=" + count + "---bottomStack=" + bottomStack);
            // Popping the bottom entry inclusively removes all entries; for example, count 3 pops
            // all three. Because this is the immediate variant, the stack is already empty when
            // the method returns.
            mFragmentManager.popBackStackImmediate(bottomStack.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static Fragment createFragment(String className, Bundle args)
    {
        Fragment fra= null;
        try {
            // className must be the fully qualified name of a Fragment subclass with a public
            // no-arg constructor; on failure the error is printed and null is returned.
            fra= (Fragment)Class.forName(className).newInstance();
            if(args != null)
            {
                fra.setArguments(args);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }catch(NullPointerException ex)
        {
            ex.printStackTrace();
        }

        return fra;
    }

    public static <T> T createFragment(Class<T> fragmentClass, Bundle args)
    {
        Fragment fra= null;
        try {
            // Same rules as the name-based variant; the result is cast back to T unchecked.
            fra= (Fragment)fragmentClass.newInstance();
            if(args != null)
            {
                fra.setArguments(args);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }catch(NullPointerException ex)
        {
            ex.printStackTrace();
        }

        return (T)fra;
    }

    @TargetApi(21)
    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later color the window's status bar directly; without a color the
            // theme's color is left alone.
            if (statusColor != INVALID_VAL) {
                activity.getWindow().setStatusBarColor(statusColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat there is no status bar color call, so a plain view of status bar height is
            // appended to the content view; below KitKat nothing happens.
            int color = COLOR_DEFAULT;
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);

            if (statusColor != INVALID_VAL) {
                color = statusColor;
            }
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView, lp);
        }
    }

    public static void compat(Activity activity) {
        compat(activity, INVALID_VAL);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when it isn't found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
