package com.brabera.zaishengzhan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread shared by downloads and image work, so those tasks run in order.
 */
public class ThreadPools {
    /**
     * One thread for the life of the app: a long download delays every task queued after it.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public static ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }
}
