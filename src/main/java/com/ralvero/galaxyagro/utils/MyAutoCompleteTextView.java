package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * AutoCompleteTextView whose filtering callers can run themselves after setting a new adapter,
 * so the drop-down shows the matches whatever the length of the typed text.
 */
public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any text, even one letter or none, is enough to show the drop-down.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }
}
