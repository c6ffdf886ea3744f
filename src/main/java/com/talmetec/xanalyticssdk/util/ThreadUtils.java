package com.talmetec.xanalyticssdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils
{
  /** The SDK's background pool: config fetches and uploads run here, off the main thread. */
  private static final ExecutorService pool = Executors.newCachedThreadPool();

  private ThreadUtils() {
  }

  public static void executeOnPool(Runnable runnable) {
    pool.execute(runnable);
  }
}
