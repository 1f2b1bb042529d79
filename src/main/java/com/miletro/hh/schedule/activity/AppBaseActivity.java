/*
 * Base activity that the activities here extend. It sets up slide window transitions and system
 * bar colors around super.onCreate, looks up a shared title bar lazily, and tracks BaseAsyncTask
 * instances so they can be cancelled when the activity is destroyed. Each instance gets its own
 * PreferenceUtil, and onResume records the activity on the application singleton. Subclasses call
 * setContentView after super.onCreate, so the title views are found on first use rather than at
 * creation.
 */
package com.miletro.hh.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miletro.hh.schedule.MyApplication;
import com.miletro.hh.schedule.R;
import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppBaseActivity extends AppCompatActivity {
    /**
     * Every BaseAsyncTask created by this activity adds itself here and removes itself in
     * onPostExecute; onDestroy cancels whatever is still listed.
     */
    private List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<>();

    protected PreferenceUtil preferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this block
        // runs ahead of super.onCreate and the subclass's setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            Slide slideEnter = new Slide();
            slideEnter.setSlideEdge(Gravity.LEFT);

            Slide slideExit = new Slide();
            slideExit.setSlideEdge(Gravity.RIGHT);

            // The Slide anchored to the right edge is used when this screen enters or returns, and
            // the left-edge one when another screen covers it or it is shown again.
            getWindow().setEnterTransition(slideExit);
            getWindow().setReturnTransition(slideExit);

            getWindow().setExitTransition(slideEnter);
            getWindow().setReenterTransition(slideEnter);
        }

        super.onCreate(savedInstanceState);
        preferenceUtil = new PreferenceUtil(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 根据系统版本改变系统UI
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#40000000"));
        }
        // At this point subclasses have not set their layout yet, so the lookup can find nothing;
        // the getters below retry on each call while the views are null.
        getFinishBtn();
    }

    private ImageButton finishBtn;
    public ImageButton getFinishBtn() {
        if (finishBtn == null) {
            loadBaseTitle();
        }
        return finishBtn;
    }

    private TextView titleView;
    public TextView getTitleView() {
        if (titleView == null) {
            loadBaseTitle();
        }
        return titleView;
    }

    protected void setTitleText(String str) {
        if (getTitleView() != null) {
            getTitleView().setText(str);
        }
    }

    /**
     * Returns false and leaves the click handler unset when either view is missing from the
     * current layout; otherwise the back button finishes with the reverse transition.
     */
    private boolean loadBaseTitle() {
        finishBtn = (ImageButton)findViewById(R.id.imgbtn_finish);
        titleView = (TextView)findViewById(R.id.txt_title);

        if (finishBtn == null || titleView == null) {
            return false;
        }

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < asyncTasks.size(); i++) {
            MethodUtil.cancelAsyncTask(asyncTasks.get(i));
        }
        super.onDestroy();
    }

    /**
     * Inner class, so each instance registers itself with the enclosing activity's task list.
     */
    public class  BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        public BaseAsyncTask(Context base) {
            asyncTasks.add(this);
        }

        public BaseAsyncTask() {
            asyncTasks.add(this);
        }

        @Override
        protected Result doInBackground(Params... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            asyncTasks.remove(this);
            super.onPostExecute(result);
        }
    }

    protected void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    protected void startActivityAnim(Intent intent) {
        List<Pair<View, String>> list = new ArrayList<>();

        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, list.toArray(new Pair[list.size()]));
        startActivity(intent, options.toBundle());
    }
}
