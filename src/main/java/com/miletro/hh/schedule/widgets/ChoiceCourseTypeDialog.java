/*
 * Offers two course-type choices in a dialog and reports the picked one to a listener as a display
 * label plus a numeric code, 1 or 2. Each choice dismisses the dialog before notifying, and the
 * close icon dismisses without any callback.
 */
package com.miletro.hh.schedule.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.miletro.hh.schedule.R;

public class ChoiceCourseTypeDialog extends Dialog {
    /**
     * May be null; the choice handlers then only dismiss.
     */
    private ChoiceCourseTypeDialogListener listener;

    public ChoiceCourseTypeDialog(Context context, ChoiceCourseTypeDialogListener listener) {
        super(context, R.style.DialogStyle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_course_type);
        View klssfView = findViewById(R.id.ll_klssf);
        View zdbView = findViewById(R.id.ll_zdb);
        View closeView = findViewById(R.id.iv_close);
        klssfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the callback, so the dialog closes regardless of
                // what the listener does.
                ChoiceCourseTypeDialog.this.dismiss();
                clickedKLSSF(v);
            }
        });
        zdbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceCourseTypeDialog.this.dismiss();
                clickedZDB(v);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceCourseTypeDialog.this.dismiss();
            }
        });
    }
    /**
     * Maps the klssf row to code 1 with its label; clickedZDB maps the other row to code 2 in the
     * same way.
     */
    private void clickedKLSSF(View view) {
        if(this.listener != null) {
            this.listener.choosedType("快乐三十分",1);
        }
    }
    private void clickedZDB(View view) {
        if(this.listener != null) {
            this.listener.choosedType("走读班",2);
        }
    }

    /**
     * Receives the chosen label together with its code, 1 or 2.
     */
    public interface ChoiceCourseTypeDialogListener {
        void choosedType(String text, int type);
    }
}
