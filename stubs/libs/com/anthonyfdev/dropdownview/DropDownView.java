// Stand-in for the unserved library DropDownView (com.anthonyfdev.dropdownview): a vertical view that
// always shows a header view and shows its expanded view below it only while expanded.
package com.anthonyfdev.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class DropDownView extends LinearLayout {

    public interface DropDownListener {
        void onExpandDropDown();

        void onCollapseDropDown();
    }

    private final FrameLayout headerContainer;
    private final FrameLayout expandedContainer;
    private DropDownListener dropDownListener;
    private boolean expanded;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerContainer = new FrameLayout(context);
        expandedContainer = new FrameLayout(context);
        expandedContainer.setVisibility(GONE);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(expandedContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderView(View view) {
        headerContainer.removeAllViews();
        headerContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setExpandedView(View view) {
        expandedContainer.removeAllViews();
        expandedContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDropDownListener(DropDownListener listener) {
        dropDownListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expandDropDown() {
        if (expanded) {
            return;
        }
        expanded = true;
        expandedContainer.setVisibility(VISIBLE);
        if (dropDownListener != null) {
            dropDownListener.onExpandDropDown();
        }
    }

    public void collapseDropDown() {
        if (!expanded) {
            return;
        }
        expanded = false;
        expandedContainer.setVisibility(GONE);
        if (dropDownListener != null) {
            dropDownListener.onCollapseDropDown();
        }
    }
}
