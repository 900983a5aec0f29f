/*
 * Shares two execution points across the app. A Handler posts work to the main thread's looper. A
 * single-thread executor with an unbounded queue runs background tasks one at a time, in the order
 * they are submitted.
 */
package com.beltarex.gsmlib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Threads {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

}
