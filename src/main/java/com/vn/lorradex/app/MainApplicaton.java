/*
 * Sets up the global ImageLoader once when the app process starts, before any screen loads images;
 * if setup throws, the error is logged and startup continues without it.
 */
package com.vn.lorradex.app;

import android.app.Application;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplicaton extends Application {
  public void onCreate() {
    super.onCreate();
    try {
      initImageLoaderConfiguration();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Both setups use priority 3 (NORM_PRIORITY 5 minus 2), disk-cache images scaled to at most 480
   * by 320, MD5 file names, one size per image in memory and LIFO order so the newest requests
   * load first. Below Honeycomb they also use a single thread, a weak-reference memory cache and
   * debug logging.
   */
  private void initImageLoaderConfiguration(){
    ImageLoaderConfiguration config = null;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      config = new ImageLoaderConfiguration.Builder(getApplicationContext())
          .threadPoolSize(1)
          .threadPriority(Thread.NORM_PRIORITY - 2)
          .diskCacheExtraOptions(480, 320, null)
          .memoryCache(new WeakMemoryCache())
          .denyCacheImageMultipleSizesInMemory()
          .diskCacheFileNameGenerator(new Md5FileNameGenerator())
          .tasksProcessingOrder(QueueProcessingType.LIFO)
          .writeDebugLogs() // Remove for release app
          .build();
    } else {
      config = new ImageLoaderConfiguration.Builder(getApplicationContext())
          .threadPriority(Thread.NORM_PRIORITY - 2)
          .diskCacheExtraOptions(480, 320, null)
          .denyCacheImageMultipleSizesInMemory()
          .diskCacheFileNameGenerator(new Md5FileNameGenerator())
          .tasksProcessingOrder(QueueProcessingType.LIFO)
          .build();
    }
    ImageLoader.getInstance().init(config);
  }
}
