/*
 * Displays one course's title, place, start and end time in a dialog. The four strings are
 * captured at construction and written into the layout's text views in onCreate, so they stay
 * fixed once the dialog is first shown; the close icon dismisses it.
 */
package com.miletro.hh.schedule.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miletro.hh.schedule.R;

public class CourseDetailDialog extends Dialog {


    /**
     * Held until onCreate; none of these can be changed afterwards since no setters exist.
     */
    private String title;
    private String place;
    private String startTime;
    private String endTime;
    public CourseDetailDialog(Context context, String title, String place, String startTime, String endTime) {
        super(context, R.style.DialogStyle);
        this.title = title;
        this.place = place;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_detail);
        View view = findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailDialog.this.dismiss();
            }
        });

        TextView titleView = (TextView)findViewById(R.id.txt_title);
        TextView placeView = (TextView)findViewById(R.id.txt_place);
        TextView startTimeView = (TextView)findViewById(R.id.txt_start_time);
        TextView endTimeView = (TextView)findViewById(R.id.txt_end_time);

        // Text is set exactly as passed in, so times appear in whatever format the caller
        // supplied.
        titleView.setText(title);
        placeView.setText(place);
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);


    }
}
