/*
 * Base fragment that gives subclasses a PreferenceUtil built from the host activity and tracks the
 * background tasks they start. Each BaseAsyncTask adds itself to the shared asyncTasks list when
 * it is constructed and removes itself in onPostExecute. In onDestroy, every task still in the
 * list is handed to MethodUtil.cancelAsyncTask before the fragment is torn down.
 */
package com.miletro.hh.schedule.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.miletro.hh.schedule.utils.MethodUtil;
import com.miletro.hh.schedule.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppBaseFragment extends Fragment{
    // =========================================Data=========================================
    protected PreferenceUtil preferenceUtil;

    private List<AsyncTask<?,?,?>> asyncTasks = new ArrayList<AsyncTask<?,?,?>>();

    // =========================================LifeCycle=========================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity is available here and
        // subclasses can use preferenceUtil from onCreate on.
        preferenceUtil = new PreferenceUtil(getActivity());
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < asyncTasks.size(); i++) {
            MethodUtil.cancelAsyncTask(asyncTasks.get(i));
        }
        super.onDestroy();
    }

    //=========================================AsyncTask=========================================
    protected class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
        public BaseAsyncTask(Context context){
            asyncTasks.add(this);

        }

        @Override
        protected Result doInBackground(Params... params) {
            return null;
        }
        /**
         * Subclasses that override this must call super.onPostExecute, or the task stays in
         * asyncTasks until onDestroy.
         */
        @Override
        protected void onPostExecute(Result result) {
            asyncTasks.remove(this);
            super.onPostExecute(result);
        }
    }
}
