/*
 * Bottom sheet dialog that finds its sheet container when it starts and sets the container's
 * behavior to fully expanded, skipping the collapsed state.
 */
package com.miletro.hh.schedule.views;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * 打开时即完全展开的 BottomSheetDialog，下拉直接关闭而不停在半展开
 */
public class ExpandedBottomSheetDialog extends BottomSheetDialog {

    public ExpandedBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the support library's container is not found, the dialog keeps its default behavior.
        View bottomSheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
