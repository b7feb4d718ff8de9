package com.quanozo.metproject.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Thread phu co Looper rieng. Cac Runnable gui vao postRunnable chay lan luot, dung thu tu gui.
 */
public class DispatchQueue extends Thread {

    private volatile Handler mHandler;
    private final CountDownLatch mReady = new CountDownLatch(1);

    public DispatchQueue(String name) {
        setName(name);
        start();
    }

    public void postRunnable(Runnable runnable) {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.post(runnable);
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler();
        mReady.countDown();
        Looper.loop();
    }
}
