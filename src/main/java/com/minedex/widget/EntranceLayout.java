/*
 * Builds a fixed settings-style row from XML attributes: a left icon, a title to its right, a
 * "more" image at the right edge, a hint just left of that image, and an optional one-pixel
 * divider along the bottom. init reads every attribute into locals that start with defaults, then
 * the create methods add the child views in a set order. The order matters because the title is
 * placed relative to the icon's id and the hint relative to the more image's id. After
 * construction only the hint text can be changed, through setHintText.
 */
package com.minedex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minedex.widget.utils.DensityUtil;

public class EntranceLayout extends RelativeLayout {

    /**
     * Children are created once in init. mIconIv and mMoreIv must exist before createTitle and
     * createHint read their ids.
     */
    private TextView mTitleTv;
    private ImageView mIconIv;
    private ImageView mMoreIv;
    private TextView mHintTv;

    public EntranceLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EntranceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Drawable iconDrawable = null;
        String title = null;
        // Default sizes go through DensityUtil.sp2px and are later applied as raw pixels.
        // textMarginLeft defaults to 30 with no conversion, and hintTextMarginRight defaults to 0.
        int textSize = DensityUtil.sp2px(context, 20);
        int textMarginLeft = 30;
        Drawable moreIcon = null;
        Drawable under_divider = null;
        String hintText = null;
        int hintTextSize = DensityUtil.sp2px(context, 16);
        int hintTextMarginRight = 0;
        int hintTextColor = Color.parseColor("#a0a0a0");
        int textColor = context.getResources().getColor(R.color.app_text_color);

        // The index loop visits only attributes actually set in XML, so anything absent keeps the
        // default above. With the null attrs from the one-argument constructor, nothing from XML
        // applies.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntranceLayout);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.EntranceLayout_icon) {
                iconDrawable = typedArray.getDrawable(index);
            } else if(index == R.styleable.EntranceLayout_text) {
                title = typedArray.getString(index);
            } else if(index == R.styleable.EntranceLayout_textSize) {
                // Dimension attributes come back in whole pixels; for example, 18sp at a scaled
                // density of 2 gives 36.
                textSize = typedArray.getDimensionPixelSize(index, textSize);
            } else if(index == R.styleable.EntranceLayout_textMarginLeft) {
                textMarginLeft = typedArray.getDimensionPixelSize(index, textMarginLeft);
            } else if(index == R.styleable.EntranceLayout_moreIcon) {
                moreIcon = typedArray.getDrawable(index);
            } else if(index == R.styleable.EntranceLayout_underDivider) {
                under_divider = typedArray.getDrawable(index);
            } else if(index == R.styleable.EntranceLayout_hint) {
                hintText = typedArray.getString(index);
            } else if(index == R.styleable.EntranceLayout_hintTextSize) {
                hintTextSize = typedArray.getDimensionPixelSize(index, hintTextSize);
            } else if(index == R.styleable.EntranceLayout_hintMarginRight) {
                hintTextMarginRight = typedArray.getDimensionPixelSize(index, hintTextMarginRight);
            } else if(index == R.styleable.EntranceLayout_hintTextColor) {
                hintTextColor = typedArray.getColor(index, hintTextColor);
            } else if(index == R.styleable.EntranceLayout_textColor) {
                textColor = typedArray.getColor(index, textColor);
            }
        }
        // The array goes back to the pool before any view is built, since every value needed later
        // is already in a local.
        typedArray.recycle();

        // The icon's id must exist before createTitle anchors RIGHT_OF it, and the more image must
        // exist before createHint anchors LEFT_OF it.
        createIcon(context, iconDrawable);
        createTitle(context, title, textSize, textColor, textMarginLeft);
        createMoreIcon(context, moreIcon);
        createHint(context, hintText, hintTextSize, hintTextColor, hintTextMarginRight);
        createDivider(context, under_divider);
        // The pressed-state background is set after the children are added and replaces any
        // background given in XML.
        setBackgroundResource(R.drawable.selector_entrance_layout);
    }

    private void createDivider(Context context, Drawable drawable) {
        if(drawable == null) return;
        // This is a full-width strip one pixel tall, pinned to the bottom. It is added last, so it
        // draws above the other children.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        View divider = new View(context);
        divider.setBackground(drawable);
        addView(divider, lp);
    }

    private void createIcon(Context context, Drawable drawable) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        mIconIv = new ImageView(context);
        // createTitle anchors to this id. The view is still added when there is no drawable; it is
        // only marked GONE.
        mIconIv.setId(R.id.entrance_layout_icon);
        addView(mIconIv, lp);
        if(drawable == null) {
            mIconIv.setVisibility(GONE);
            return;
        }
        mIconIv.setVisibility(VISIBLE);
        mIconIv.setImageDrawable(drawable);
    }

    private void createTitle(Context context, String title, int textSize, int textColor, int textMarginLeft) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, mIconIv.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.leftMargin = textMarginLeft;
        mTitleTv = new TextView(context);
        mTitleTv.setGravity(Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX is used because textSize is already in pixels; passing it as sp would
        // scale it a second time.
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitleTv.setTextColor(textColor);
        mTitleTv.setText(title);
        addView(mTitleTv, lp);
    }

    private void createMoreIcon(Context context, Drawable drawable) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        mMoreIv = new ImageView(context);
        // Unlike the icon, the more image is always VISIBLE, even with no drawable, so the hint
        // keeps its anchor at the right edge.
        mMoreIv.setId(R.id.entrance_more_icon);
        addView(mMoreIv, lp);
        if(drawable != null) {
            mMoreIv.setImageDrawable(drawable);
        }
        mMoreIv.setVisibility(VISIBLE);
    }

    private void createHint(Context context, String hintText, int hintTextSize, int textColor, int textMarginRight) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(LEFT_OF, mMoreIv.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = textMarginRight;
        mHintTv = new TextView(context);
        mHintTv.setGravity(Gravity.CENTER_VERTICAL);
        mHintTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        mHintTv.setTextColor(textColor);
        addView(mHintTv, lp);
        // A null hint hides the view at build time, and setHintText can show it later.
        if(hintText == null) {
            mHintTv.setVisibility(GONE);
            return;
        }
        mHintTv.setText(hintText);
        mHintTv.setVisibility(VISIBLE);
    }

    public void setHintText(String hintText) {
        // This shows the hint even if it was hidden for a missing XML hint. A null or empty
        // argument leaves a visible but empty view.
        mHintTv.setVisibility(VISIBLE);
        mHintTv.setText(hintText);
    }

}
