/*
 * A title bar built from an inflated layout, with a center title, an optional subtitle, and left
 * and right parts that are created on demand. init reads the XML title, icons and texts and passes
 * them to the same public setters callers use at run time. The left part is one inflated view that
 * every setLeftCon call reuses. The right part is a single slot that setRightCon, setRightView and
 * setMenu each replace, so a click listener applies only to the view in the slot when the listener
 * is set.
 */
package com.minedex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minedex.widget.utils.DensityUtil;

public class PublicTitleLayout extends RelativeLayout {

    private RelativeLayout mTitleLayout;
    /**
     * These are found once in init from the inflated title bar.
     */
    private LinearLayout ll_title_middle;
    private TextView tv_middle, tv_middle2;
    /**
     * Both are null until first set, and the hide and listener methods do nothing while they are
     * null.
     */
    private View mTitleLeft, mTitleRight;

    /**
     * Tracks whether the popup from setMenu is open. It is set on show and cleared by the dismiss
     * listener, so a tap while the menu is open closes it.
     */
    private boolean mMenuShowing = false;

    public PublicTitleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PublicTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.public_titlebar, this);
        mTitleLayout = (RelativeLayout) findViewById(R.id.rl_titlebar_whole);
        ll_title_middle = (LinearLayout) findViewById(R.id.ll_titlebar_middle);
        tv_middle = (TextView) findViewById(R.id.tv_titlebar_middle);
        tv_middle2 = (TextView) findViewById(R.id.tv_titlebar_middle2);

        // 初始化属性
        String mainTitle = null, hintTitle = null;
        // A resource id of 0 means no icon was given; it becomes a null Integer before reaching
        // the setters.
        int leftIcon = 0;
        String leftText = null;
        int rightIcon = 0;
        String rightText = null;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicTitleLayout);
        int indexCount = typedArray.getIndexCount();
        for(int i=0; i<indexCount; i++) {
            int index = typedArray.getIndex(i);
            if(index == R.styleable.PublicTitleLayout_mainTitle) {
                mainTitle = typedArray.getString(index);
            } else if(index == R.styleable.PublicTitleLayout_hintTitle) {
                hintTitle = typedArray.getString(index);
            } else if(index == R.styleable.PublicTitleLayout_leftIcon) {
                leftIcon = typedArray.getResourceId(index, 0);
            } else if(index == R.styleable.PublicTitleLayout_leftText) {
                leftText = typedArray.getString(index);
            } else if(index == R.styleable.PublicTitleLayout_rightIcon) {
                rightIcon = typedArray.getResourceId(index, 0);
            } else if(index == R.styleable.PublicTitleLayout_rightText) {
                rightText = typedArray.getString(index);
            }
        }
        typedArray.recycle();

        // The subtitle is applied only together with a main title, so a hintTitle without a
        // mainTitle is ignored.
        if(mainTitle != null) {
            setTitleNames(mainTitle, hintTitle);
        }
        // Either an icon or a text is enough to create the left part, and the missing one is
        // hidden; for example, only leftText gives a text-only left part.
        if(leftIcon > 0 || leftText != null) {
            setLeftCon(
                    leftIcon > 0 ? leftIcon : null,
                    leftText);
        }
        if(rightIcon > 0 || rightText != null) {
            setRightCon(
                    rightIcon > 0 ? rightIcon : null,
                    rightText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left entirely to RelativeLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void hideLeft(){
        if(mTitleLeft != null) {
            mTitleLeft.setVisibility(GONE);
        }
    }

    public void hideRight(){
        // Hides whatever view currently fills the right slot; setRightCon makes it visible again.
        if(mTitleRight != null) {
            mTitleRight.setVisibility(GONE);
        }
    }

    public void setLeftClickListener(OnClickListener listener) {
        if(mTitleLeft != null) {
            mTitleLeft.setOnClickListener(listener);
        }
    }

    public void setRightClickListener(OnClickListener listener) {
        // This binds only to the current right view. A later setRightCon that re-inflates, or a
        // setRightView, drops the listener, so set it after the content.
        if(mTitleRight != null) {
            mTitleRight.setOnClickListener(listener);
        }
    }

    /**
     * Hides the subtitle, unlike setTitleNames, which shows it when one is given.
     */
    public void setTitleName(String TitleName) {
        tv_middle.setText(TitleName);
        tv_middle2.setVisibility(View.GONE);
    }

    public void setTitleNames(String TitleName, String TitleName2) {
        tv_middle.setText(TitleName);
        if (TitleName2 != null) {
            tv_middle2.setVisibility(View.VISIBLE);
            tv_middle2.setText(TitleName2);
        } else {
            tv_middle2.setVisibility(View.GONE);
        }
    }

    /**
     * 设置titleBar左边的内容
     */
    public void setLeftCon(Integer imgId, String txt) {
        // The left part is inflated with a null parent, so its size and placement come only from
        // the params built here. Later calls reuse the same view and only update it.
        if(mTitleLeft == null) {
            mTitleLeft = LayoutInflater.from(getContext()).inflate(R.layout.public_titlebar_left, null);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_LEFT);
            mTitleLayout.addView(mTitleLeft, lp);
        }
        // Undoes any earlier hideLeft.
        mTitleLeft.setVisibility(VISIBLE);

        ImageView img_left = (ImageView) mTitleLeft.findViewById(R.id.img_titlebar_left);
        TextView tv_left = (TextView) mTitleLeft.findViewById(R.id.tv_titlebar_left);
        // A null id hides the image and a null text hides the label, so passing both as null
        // leaves an empty but visible left part.
        if (imgId != null) {
            img_left.setVisibility(View.VISIBLE);
            img_left.setImageResource(imgId);
        } else
            img_left.setVisibility(View.GONE);
        if (txt != null) {
            tv_left.setVisibility(View.VISIBLE);
            tv_left.setText(txt);
        } else
            tv_left.setVisibility(View.GONE);
    }

    /**
     * 设置titleBar右边的内容
     */
    public void setRightCon(Integer imgId, String txt) {
        if(mTitleRight == null || mTitleRight.findViewById(R.id.img_titlebar_right) == null) {
            // A view from setRightView or setMenu has no image and text children, so it gives way
            // to the standard right part.
            mTitleLayout.removeView(mTitleRight);
            mTitleRight = LayoutInflater.from(getContext()).inflate(R.layout.public_titlebar_right, null);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            mTitleLayout.addView(mTitleRight, lp);
        }
        // Undoes any earlier hideRight on a reused right part.
        mTitleRight.setVisibility(VISIBLE);

        ImageView img_right = (ImageView) mTitleRight.findViewById(R.id.img_titlebar_right);
        TextView tv_right = (TextView) mTitleRight.findViewById(R.id.tv_titlebar_right);
        if (imgId != null) {
            img_right.setVisibility(View.VISIBLE);
            img_right.setImageResource(imgId);
        } else
            img_right.setVisibility(View.GONE);
        if (txt != null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(txt);
        } else
            tv_right.setVisibility(View.GONE);
    }

    /**
     * 设置中间部分的View
     */
    public void setMiddleView(View view) {
        // Replaces every child of the middle container with the given view.
        ll_title_middle.removeAllViews();
        ll_title_middle.addView(view);
    }

    /**
     * 设置右边部分的View
     */
    public void setRightView(View view) {
        // The previous right view is removed from the bar, along with any listener on it. The new
        // view fills the slot at the right edge at full height.
        if(mTitleRight != null) {
            mTitleLayout.removeView(mTitleRight);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        mTitleRight = view;
        mTitleLayout.addView(mTitleRight, lp);
    }

    public void setMenu(int imgRes, int menuRes, PopupMenu.OnMenuItemClickListener clickListener) {
        ImageView img = new ImageView(getContext());
        img.setImageResource(imgRes);
        // 10 dip of padding on each side enlarges the tap area around the menu image.
        int padding = DensityUtil.dip2px(getContext(), 10);
        img.setPadding(padding, padding, padding, padding);
        // Going through setRightView makes the menu image the right slot, so a later setRightCon
        // or setRightView replaces it.
        setRightView(img);

        // The menu is anchored to the whole title bar rather than to the image, and aligned to its
        // bottom right.
        final PopupMenu popupMenu = new PopupMenu(getContext(), this, Gravity.BOTTOM | Gravity.RIGHT);
        popupMenu.setOnMenuItemClickListener(clickListener);
        popupMenu.inflate(menuRes);
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mMenuShowing = false;
            }
        });
        // The menu is also stored on the image's tag, so it can be reached from the view itself.
        img.setTag(popupMenu);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an open menu closes it, and the dismiss listener then resets the
                // flag.
                if(mMenuShowing) {
                    popupMenu.dismiss();
                } else {
                    popupMenu.show();
                    mMenuShowing = true;
                }
            }
        });
    }
}
