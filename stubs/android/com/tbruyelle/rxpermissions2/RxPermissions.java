/*
 * Stand-in for the RxPermissions library (com.github.tbruyelle:rxpermissions, not served by the
 * registries), written for this project from its callers: new RxPermissions(activity)
 * .request(String...) emits one Boolean, true only when every permission is granted. Permissions
 * already granted (or any permission before Android 6) emit true at once; otherwise the framework
 * is asked through the Activity's ActivityResultRegistry and the answer is emitted when it comes.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public class RxPermissions {

    private static final AtomicInteger sNextKey = new AtomicInteger();

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /** Emits true once if all the permissions are granted, false otherwise, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            if (allGranted(permissions)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            Runnable ask = () -> {
                if (emitter.isDisposed()) {
                    return;
                }
                ActivityResultLauncher<String[]> l = mActivity.getActivityResultRegistry().register(
                        "rxpermissions#" + sNextKey.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        (Map<String, Boolean> result) -> {
                            if (launcher[0] != null) {
                                launcher[0].unregister();
                            }
                            boolean granted = true;
                            for (String permission : permissions) {
                                if (!Boolean.TRUE.equals(result.get(permission)) && !allGranted(permission)) {
                                    granted = false;
                                }
                            }
                            emitter.onNext(granted);
                            emitter.onComplete();
                        });
                launcher[0] = l;
                l.launch(permissions);
            };
            emitter.setCancellable(() -> {
                if (launcher[0] != null) {
                    launcher[0].unregister();
                }
            });
            // The registry and the permission dialog belong to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ask.run();
            } else {
                new Handler(Looper.getMainLooper()).post(ask);
            }
        });
    }

    private boolean allGranted(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
