package com.calvenia.app.applications;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.utils.NetWorkStateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LYApplication extends Application {

	private static Context mContext;
	private NetworkBroadcast networkBroadcast;

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		initImageLoader();
		initNetworkState();
	}

	/**
	 * Universal-Image-Loader with its default disk cache folder (StorageUtils.getCacheDirectory),
	 * the folder the settings screen measures and clears.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.defaultDisplayImageOptions(options)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}

	/**
	 * Reads the state now and keeps it current: receivers of connectivity changes declared in the
	 * manifest get nothing on newer systems, so NetworkBroadcast is registered here.
	 */
	private void initNetworkState() {
		NetworkBroadcast.NETWORK_STATE = NetWorkStateUtil.getNetWorkType(mContext);
		try {
			networkBroadcast = new NetworkBroadcast();
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(networkBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(networkBroadcast, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
