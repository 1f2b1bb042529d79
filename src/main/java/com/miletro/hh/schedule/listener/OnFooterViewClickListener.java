/*
 * Callback for a click on a list footer view; receives the adapter holding that footer.
 */
package com.miletro.hh.schedule.listener;

import android.support.v7.widget.RecyclerView;

public interface OnFooterViewClickListener {

    public void onFooterViewClick(RecyclerView.Adapter adapter);
}
