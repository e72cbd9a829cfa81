/*
 * An EditText for PIN entry that takes numeric input and at most six characters.
 */
package com.zaldavan.edunialsrs.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, so this cap also overrides any maxLength set
        // in the layout XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
