/*
 * Collects a free-text reason in a dialog and hands the dialog and the entered text to a listener
 * when confirm is pressed. Cancel and the close icon both dismiss without a callback; confirm does
 * not dismiss, so the listener decides whether to close it through the dialog reference it
 * receives.
 */
package com.miletro.hh.schedule.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miletro.hh.schedule.R;

public class ReasonEditDialog extends Dialog {
    /**
     * A field rather than a local so the confirm handler reads its text at click time.
     */
    private EditText reasonEdit;

    public interface ReasonEditDialogListener {
        /**
         * The dialog is passed so the receiver can dismiss it or keep it open, for example after
         * checking the text.
         */
        void confirmClicked(ReasonEditDialog dialog, String text);
    }
    private ReasonEditDialogListener listener;
    public ReasonEditDialog(Context context, ReasonEditDialogListener listener) {
        super(context, R.style.DialogStyle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reason_edit);
        View view = findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReasonEditDialog.this.dismiss();
            }
        });

        reasonEdit = (EditText)findViewById(R.id.edit_reason);
        Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
        Button confirmBtn = (Button)findViewById(R.id.btn_confirm);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReasonEditDialog.this.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, including an empty string.
                ReasonEditDialog.this.listener.confirmClicked(ReasonEditDialog.this, reasonEdit.getText().toString());
            }
        });
    }
}
