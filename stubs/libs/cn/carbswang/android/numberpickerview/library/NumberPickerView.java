// Stand-in for cn.carbswang.android.numberpickerview.library.NumberPickerView of the
// NumberPickerView library (not served by any registry). It is a small replacement, not the
// library: the framework NumberPicker already has every method the app calls.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Library XML attributes have no effect here, because the framework NumberPicker reads the
 * AttributeSet, unlike the library's own drawn view.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
