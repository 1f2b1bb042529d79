/*
 * Shows the dialog_apply_success layout in a DialogStyle dialog whose close icon dismisses it; it
 * takes no data and reports nothing back.
 */
package com.miletro.hh.schedule.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.miletro.hh.schedule.R;

public class ApplySuccessDialog extends Dialog {

    public ApplySuccessDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apply_success);
        // The layout is expected to contain iv_close, since the listener is set on the returned
        // view directly.
        View closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplySuccessDialog.this.dismiss();
            }
        });
    }
}
