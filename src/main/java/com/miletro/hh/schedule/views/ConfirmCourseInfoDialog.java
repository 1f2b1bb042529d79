/*
 * Bottom-sheet dialog that shows one course's details and asks the user to confirm. The
 * constructor inflates the layout, looks up its views, fills them from a CourseDetailInfo and
 * wires the buttons. Close and cancel only dismiss the dialog. Confirm dismisses it and then calls
 * the ConfirmDialogListener.
 */
package com.miletro.hh.schedule.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.entity.result.CourseDetailResult;
import com.miletro.hh.schedule.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfirmCourseInfoDialog extends ExpandedBottomSheetDialog {

    /**
     * Used only by the confirm button.
     */
    private ConfirmDialogListener listener;

    /**
     * The context is cast to Activity to read the window width, so it must be an Activity, or a
     * ClassCastException is thrown here.
     */
    public ConfirmCourseInfoDialog(Context context, CourseDetailResult.CourseDetailInfo info, ConfirmDialogListener listener) {
        super(context);
        this.listener = listener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_item_list_dialog, null);
        setContentView(contentView);
        // These lookups work only after setContentView; run earlier, they return null.
        TextView txtStatusInfo = (TextView) findViewById(R.id.txt_status_info);
        TextView txtTime = (TextView) findViewById(R.id.txt_time);
        TextView txtPlace = (TextView) findViewById(R.id.txt_place);
        TextView txtGrade = (TextView) findViewById(R.id.txt_grade);
        TextView txtCourseName = (TextView) findViewById(R.id.txt_course_name);
        SimpleDraweeView sdvTop = (SimpleDraweeView) findViewById(R.id.sdv_top);
        ImageButton ibClose = (ImageButton) findViewById(R.id.ib_close);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        int windowWidth = MethodUtil.getWindowWidth((Activity) context);
        // If the width is not positive, the cover keeps the height set in the layout.
        if (windowWidth > 0) {
            //设置16:9 比例
            sdvTop.getLayoutParams().height = (int) (windowWidth * 0.5625f);
        }

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        txtCourseName.setText(info.getName());
        txtStatusInfo.setText("上限" + info.getLimitnumber() + "人 | 已报" + info.getCurrentnumber() + "人");
        txtTime.setText(info.getAttendweektxt() + " " + info.getStarttime() + "~" + info.getEndtime());
        txtPlace.setText(info.getAddress());
        // Collects each class's grade text once, in order of first appearance. For example, grades
        // G1, G1, G2 become "G1 G2". A null list leaves the field empty.
        if (info.getScopeclasses() != null) {
            List<String> grades = new ArrayList<>();
            for (CourseDetailResult.Grade grade : info.getScopeclasses()) {
                if (!grades.contains(grade.getGradetxt())) {
                    grades.add(grade.getGradetxt());
                }
            }
            txtGrade.setText(TextUtils.join(" ", grades));
        } else {
            txtGrade.setText("");
        }
        sdvTop.setImageURI(MethodUtil.getImageTotalUrl(info.getCoverimg()));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and the listener runs after that.
                dismiss();
                listener.confrimClicked();
            }
        });
    }


    /**
     * Receives the user's confirmation. It is not called when the dialog is closed or cancelled.
     */
    public interface ConfirmDialogListener {

        public void confrimClicked();

    }


}
