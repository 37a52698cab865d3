/*
 * Runs tasks on five fixed-size thread pools, chosen by an integer type constant and each built
 * only when first needed. execute holds the class lock, creates the pool for a type on its first
 * call, then hands the runnable to it. Every pool uses an unbounded queue, so extra tasks wait
 * instead of being rejected. MomoThreadFactory sets each thread's priority by type. shutDown and
 * shutDownAll stop a pool and null its field, so a later execute of that type builds a new one;
 * only the inner, right-now and local pools can be fetched or shut down this way.
 */
package com.dorviria.xscan.utils;

import android.text.TextUtils;

import com.dorviria.xscan.app.MAppContext;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils{
    private static String TAG = "momo";

    /**
     * Each pool field stays null until the first execute of its type and goes back to null in the
     * matching reset method; both writes happen inside synchronized methods.
     */
    private static MThreadPoolExecutor innerPool = null;
    private static MThreadPoolExecutor localPool = null;
    private static MThreadPoolExecutor rightNowPool = null;
    private static MThreadPoolExecutor messagePool = null;
    private static MThreadPoolExecutor singlePool = null;
    private static final int INNER_THREAD_SIZE = 2;
    private static final int RIGHT_NOW_THREAD_SIZE = 10;
    private static final int RIGHT_NOW_LOCAL_THREAD_SIZE = 3;
    private static final int MESSAGE_THREAD_SIZE = 1;

    public static final int TYPE_INNER = 1;
    public static final int TYPE_RIGHT_NOW = 2;
    public static final int TYPE_RIGHT_NOW_LOCAL = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_SINGLE = 5;

    /**
     * The counter starts at 1 for each factory instance, so every pool numbers its own threads
     * "MomoAsyncTask #1", "#2" and so on, and the same names appear in different pools.
     */
    private static class MomoThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount = new AtomicInteger(1);

        private int type;

        public MomoThreadFactory(int type) {
            this.type = type;
        }

        public Thread newThread(Runnable r) {
            String name = "MomoAsyncTask #" + mCount.getAndIncrement();
            Thread t = new Thread(r, name);
            // Right-now and local threads get maximum priority; inner, message and single threads
            // get minimum.
            if (type == TYPE_RIGHT_NOW || type == TYPE_RIGHT_NOW_LOCAL) {
                t.setPriority(Thread.MAX_PRIORITY);
            } else {
                t.setPriority(Thread.MIN_PRIORITY);
            }
            return t;
        }
    }

    /**
     * Holding the class lock makes the null check and the creation one step, so two callers cannot
     * build two pools for the same type.
     */
    public static synchronized void execute(int type, Runnable runnable) {
        switch (type) {
            case TYPE_INNER:
                if (null == innerPool) {
                    // Core and maximum sizes are equal with zero keep-alive, so the pool keeps a
                    // fixed number of threads and queues the rest.
                    innerPool = new MThreadPoolExecutor("inner", INNER_THREAD_SIZE, INNER_THREAD_SIZE,
                            0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new MomoThreadFactory(type));
                }
                exec(innerPool, runnable);
                break;
            case TYPE_RIGHT_NOW:
                if (null == rightNowPool) {
                    // In the process whose name equals the package name the pool gets 10 threads;
                    // in any other process it gets RIGHT_NOW_THREAD_SIZE / 2 = 5.
                    if (TextUtils.equals(MAppContext.getPackageName(), MAppContext.getCurrentProcessName())) {
                        rightNowPool = new MThreadPoolExecutor("main net", RIGHT_NOW_THREAD_SIZE,
                                RIGHT_NOW_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                                new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                    } else {
                        rightNowPool = new MThreadPoolExecutor("other net", RIGHT_NOW_THREAD_SIZE / 2,
                                RIGHT_NOW_THREAD_SIZE / 2, 0L, TimeUnit.MILLISECONDS,
                                new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                    }
                }
                exec(rightNowPool, runnable);
                break;
            case TYPE_RIGHT_NOW_LOCAL:
                if (null == localPool) {
                    localPool = new MThreadPoolExecutor("local", RIGHT_NOW_LOCAL_THREAD_SIZE,
                            RIGHT_NOW_LOCAL_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(localPool, runnable);
                break;
            case TYPE_MESSAGE:
                if (null == messagePool) {
                    messagePool = new MThreadPoolExecutor("message", MESSAGE_THREAD_SIZE,
                            MESSAGE_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(messagePool, runnable);
                break;
            case TYPE_SINGLE:
                if (null == singlePool) {
                    // Built like the message pool with one thread, but as a separate instance, so
                    // these tasks run one at a time in submission order without waiting behind
                    // message tasks.
                    singlePool = new MThreadPoolExecutor("message", MESSAGE_THREAD_SIZE,
                            MESSAGE_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new MomoThreadFactory(type));
                }
                exec(singlePool, runnable);
                break;
            // An unknown type creates no pool and the runnable is dropped without error.
            default:
                break;
        }
    }

    private static void exec(MThreadPoolExecutor pool, Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * Not synchronized; returns the current field, which is null before the first execute of that
     * type, after a shutdown, and for the message, single or unknown types.
     */
    public static ThreadPoolExecutor getThreadPool(int type) {
        switch (type) {
            case TYPE_INNER:
                return innerPool;
            case TYPE_RIGHT_NOW:
                return rightNowPool;
            case TYPE_RIGHT_NOW_LOCAL:
                return localPool;
            default:
                return null;
        }
    }

    public static void onAppForeground() {
    }

    public static void onAppBackGround() {
    }

    /**
     * Covers the inner, right-now and local pools only; the message and single pools keep running.
     */
    public static synchronized void shutDownAll() {
        resetInnerPool();
        resetRightNowPool();
        resetLocalPool();
    }

    public static synchronized void shutDown(int type) {
        switch (type) {
            case TYPE_INNER:
                resetInnerPool();
                break;
            case TYPE_RIGHT_NOW:
                resetRightNowPool();
                break;
            case TYPE_RIGHT_NOW_LOCAL:
                resetLocalPool();
                break;
            default:
                break;
        }
    }

    /**
     * shutdown stops new submissions, then shutdownNow interrupts running workers and discards
     * queued tasks. Any exception is swallowed, and finally clears the field either way, so the
     * next execute of this type recreates the pool.
     */
    private static void resetInnerPool() {
        if (innerPool != null) {
            try {
                innerPool.shutdown();
                innerPool.shutdownNow();
            } catch (final Exception e) {
            } finally {
                innerPool = null;
            }
        }
    }

    /**
     * Same stop-and-clear sequence as resetInnerPool, applied to the right-now pool.
     */
    private static void resetRightNowPool() {
        if (rightNowPool != null) {
            try {
                rightNowPool.shutdown();
                rightNowPool.shutdownNow();
            } catch (final Exception e) {
            } finally {
                rightNowPool = null;
            }
        }
    }

    /**
     * Same stop-and-clear sequence as resetInnerPool, applied to the local pool.
     */
    private static void resetLocalPool() {
        if (localPool != null) {
            try {
                localPool.shutdown();
                localPool.shutdownNow();
            } catch (final Exception e) {
            } finally {
                localPool = null;
            }
        }
    }
}
