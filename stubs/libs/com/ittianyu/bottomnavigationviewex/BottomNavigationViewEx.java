// Stand-in for the unserved library BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex):
// material's BottomNavigationView plus the switches ActHome calls, mapped onto material's own settings.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean shiftingMode = true;
    private boolean textVisible = true;
    private final int textAppearanceActive;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        textAppearanceActive = getItemTextAppearanceActive();
    }

    /**
     * Without animation the selected item's label keeps the size of the other labels, so selecting
     * an item does not grow its label.
     */
    public void enableAnimation(boolean enable) {
        int inactive = getItemTextAppearanceInactive();
        if (!enable && inactive != 0) {
            setItemTextAppearanceActive(inactive);
        } else if (enable && textAppearanceActive != 0) {
            setItemTextAppearanceActive(textAppearanceActive);
        }
    }

    /** Shifting mode (material decides it: on for more than three items): only the selected item shows its label. */
    public void enableShiftingMode(boolean enable) {
        shiftingMode = enable;
        applyLabelMode();
    }

    /** Whether items slide sideways when the selection changes in shifting mode. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Shows or hides the labels of all items. */
    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        applyLabelMode();
    }

    /** Icon size in dp. */
    public void setIconSize(float dpSize) {
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize,
                getResources().getDisplayMetrics()));
    }

    private void applyLabelMode() {
        if (!textVisible) {
            setLabelVisibilityMode(LABEL_VISIBILITY_UNLABELED);
        } else if (shiftingMode) {
            setLabelVisibilityMode(LABEL_VISIBILITY_AUTO);
        } else {
            setLabelVisibilityMode(LABEL_VISIBILITY_LABELED);
        }
    }
}
