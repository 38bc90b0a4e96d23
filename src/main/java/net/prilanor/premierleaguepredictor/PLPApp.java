/*
 * Sets up process-wide services once, when the application starts. It first initialises
 * PreferenceUtil with the application. It then configures the shared ImageLoader singleton, which
 * the activities later fetch with ImageLoader.getInstance(), so it must be set up before any
 * screen loads an image. Crashlytics is attached through Fabric only after super.onCreate().
 */
package net.prilanor.premierleaguepredictor;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.prilanor.premierleaguepredictor.util.PreferenceUtil;

/**
 * This is the Application class extends from {@link Application}.
 * <br/>
 * Purpose of this Class is to initialize some important values when the Application will be launched
 *
 */
public class PLPApp extends Application {

	@Override
	public void onCreate() {
		PreferenceUtil.init(this);

		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Decoded images in memory are capped at 480x800 and held in a frequency-limited cache of
		// 8 * 1024 * 1024 bytes (8 MiB). Only one size per image is kept in memory. Files go to an
		// unbounded disc cache named by hash code. Downloads use 5 threads, with a 10000 ms
		// connect and a 30000 ms read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800).threadPoolSize(5)
				.threadPriority(9)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 10000,
								30000))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		super.onCreate();
		Fabric.with(this, new Crashlytics());

	}
}
