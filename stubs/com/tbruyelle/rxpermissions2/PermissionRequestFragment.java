/*
 * Part of the stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no
 * package registry serves here: a view-less fragment that asks for permissions and receives the
 * answer.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class PermissionRequestFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private AsyncSubject<Boolean> subject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept while the activity is recreated, so the answer still reaches the subscriber.
        setRetainInstance(true);
    }

    /**
     * The answer is kept for a late subscriber too: the system answers at once, before
     * subscription, when another request is still open.
     */
    Observable<Boolean> request(String[] permissions) {
        AsyncSubject<Boolean> request = AsyncSubject.create();
        subject = request;
        requestPermissions(permissions, REQUEST_CODE);
        return request;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || subject == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        AsyncSubject<Boolean> current = subject;
        subject = null;
        current.onNext(granted);
        current.onComplete();
    }
}
