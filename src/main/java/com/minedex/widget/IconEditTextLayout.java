/*
 * Wraps an EditText in a RelativeLayout with an optional icon, an optional clear button and an
 * optional password-visibility toggle, all configured from XML. init inflates the layout named by
 * getLayout, then reads the attributes and applies text, hint, length limit, input type and size
 * to the field at once. It adds the clear and password buttons only when their drawables were
 * given. Subclasses change the layout, and where the icon is shown, by overriding getLayout and
 * setIcon; init calls both from the constructor.
 */
package com.minedex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minedex.widget.utils.DensityUtil;
import com.minedex.widget.utils.ViewUtil;

public class IconEditTextLayout extends RelativeLayout {

    private ImageView mIconIv;
    private ImageView mCleanIv;
    private ImageView mPasswordIv;
    private EditText mInputEt;

    /**
     * These drawables come from XML. The toggle's click handler reads passwordDrawable and
     * visiblePasswordDrawable again on every tap.
     */
    private Drawable cleanDrawable;
    private Drawable passwordDrawable;
    private Drawable visiblePasswordDrawable;
    /**
     * These hold values parsed from XML. inputType keeps the XML input type even after the toggle
     * changes the field's type.
     */
    private int mTextSize;
    private int inputType;

    public IconEditTextLayout(Context context) {
        super(context);
        init(context, null);
    }

    public IconEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * This is called during construction, before subclass fields are set, so overrides should only
     * return a constant resource id.
     */
    protected int getLayout() {
        return R.layout.icon_edittext_layout;
    }

    protected void setIcon(@Nullable Drawable drawable) {
        mIconIv.setImageDrawable(drawable);
    }

    protected EditText getInputEt() {
        return mInputEt;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // ids are looked up inside it.
        View view = inflater.inflate(getLayout(), this);
        mIconIv = ViewUtil.findById(view, R.id.icon_iv);
        // Both views must be found before the attribute loop, because setIcon runs inside it,
        // including overrides that use getInputEt.
        mInputEt = (EditText) view.findViewById(R.id.input_et);

        boolean showPassword = false;
        int actionMarginRight = DensityUtil.dip2px(context, 5);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.IconEditText_icon) {
                setIcon(a.getDrawable(index));
            } else if (index == R.styleable.IconEditText_text) {
                mInputEt.setText(a.getString(index));
            } else if (index == R.styleable.IconEditText_hint) {
                mInputEt.setHint(a.getString(index));
            } else if (index == R.styleable.IconEditText_maxLength) {
                // A missing or non-positive value leaves the field's filters alone. A positive
                // one, say 20, replaces the whole filter array with a single 20-character limit.
                int maxLength = a.getInt(index, -1);
                if (maxLength > 0) {
                    mInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            } else if (index == R.styleable.IconEditText_android_inputType) {
                inputType = a.getInt(index, InputType.TYPE_NULL);
                mInputEt.setInputType(inputType);
            } else if (index == R.styleable.IconEditText_textSize) {
                // This falls back to the field's current size in pixels and applies the size as
                // pixels, so it is not scaled again.
                mTextSize = a.getDimensionPixelSize(index, (int) mInputEt.getTextSize());
                mInputEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            } else if(index == R.styleable.IconEditText_cleanDrawable) {
                cleanDrawable = a.getDrawable(index);
            } else if(index == R.styleable.IconEditText_passwordDrawable) {
                passwordDrawable = a.getDrawable(index);
            } else if(index == R.styleable.IconEditText_visiblePasswordDrawable) {
                visiblePasswordDrawable = a.getDrawable(index);
            } else if(index == R.styleable.IconEditText_visiblePassword) {
                showPassword = a.getBoolean(index, false);
            } else if(index == R.styleable.IconEditText_actionMarginRight) {
                actionMarginRight = a.getDimensionPixelSize(index, actionMarginRight);
            }
        }
        a.recycle();

        // Each button exists only when its main drawable was set; otherwise mCleanIv or
        // mPasswordIv stays null.
        if(cleanDrawable != null) {
            createCleanBtn(context, cleanDrawable, actionMarginRight);
        }
        if(passwordDrawable != null) {
            // The starting image follows the starting state: visiblePasswordDrawable when
            // visiblePassword is true, else passwordDrawable.
            createPasswordBtn(context, showPassword ? visiblePasswordDrawable:passwordDrawable, showPassword, actionMarginRight);
        }
    }

    private void createCleanBtn(Context context, Drawable drawable, int marginRight) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = marginRight;
        mCleanIv = new ImageView(context);
        mCleanIv.setId(R.id.icon_et_clean_btn);
        addView(mCleanIv, lp);
        if(drawable != null) {
            mCleanIv.setImageDrawable(drawable);
        }
        // The button starts hidden. The text watcher below shows it whenever the field holds at
        // least one character and hides it when the field is empty.
        mCleanIv.setVisibility(GONE);
        mCleanIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the editable fires the watcher, which hides the button again.
                mInputEt.getEditableText().clear();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCleanIv.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        };
        mInputEt.addTextChangedListener(textWatcher);
    }

    private void createPasswordBtn(Context context, Drawable drawable, boolean visible, int marginRight) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = marginRight;
        mPasswordIv = new ImageView(context);
        mPasswordIv.setId(R.id.icon_et_password_btn);
        addView(mPasswordIv, lp);
        if(drawable != null) {
            mPasswordIv.setImageDrawable(drawable);
        }
        // The tag holds the current visibility as a Boolean and is the only record of the toggle
        // state; the click handler flips it.
        mPasswordIv.setTag(visible);
        if(visible) {
            // Starts as visible password text, replacing any inputType given in XML.
            mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        mPasswordIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state and switches between the visible and hidden password
                // input types for plain text. It also swaps the image, but a null drawable for the
                // new state leaves the old image in place.
                boolean newVisible = !(boolean) mPasswordIv.getTag();
                if(newVisible) {
                    mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if(visiblePasswordDrawable != null) {
                        mPasswordIv.setImageDrawable(visiblePasswordDrawable);
                    }
                } else {
                    mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(passwordDrawable != null) {
                        mPasswordIv.setImageDrawable(passwordDrawable);
                    }
                }
                mPasswordIv.setTag(newVisible);
            }
        });
    }

    public String getText() {
        // Returns the field's current content as a String.
        return mInputEt.getText().toString();
    }

    public void setText(String text) {
        mInputEt.setText(text);
    }
}
