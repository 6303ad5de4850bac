package com.briretix.student.lib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Makes the app's loading dialogs.
 */
public class progressDialog {

    /**
     * May be called from any thread (the page bridge calls it from its own): a Dialog can only be
     * built on a thread with a Looper, so another thread has it built on the main thread and waits.
     */
    public static LoadingDialog getMyDialog(final Context context, final int msgRes, final boolean cancelable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return new LoadingDialog(context, msgRes, cancelable);
        }
        FutureTask<LoadingDialog> task = new FutureTask<>(new Callable<LoadingDialog>() {
            @Override
            public LoadingDialog call() {
                return new LoadingDialog(context, msgRes, cancelable);
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException("cannot build the loading dialog", e);
        }
    }
}
