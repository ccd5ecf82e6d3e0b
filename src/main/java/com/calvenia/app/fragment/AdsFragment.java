/*
 * Shows one advertisement picture for a category passed in as the "cataId" argument. loadData
 * turns the category into the torn and type parameters and asks MemberService.watchAds for an ad
 * in the user's city. arrantValues then stores the ad id, makes the image open AdsDetailActivity,
 * and loads the picture through Universal Image Loader. A progress bar stays visible while the
 * picture loads.
 */
package com.calvenia.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvenia.app.R;
import com.calvenia.app.activity.AdsDetailActivity;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Map;

public class AdsFragment extends Fragment {

	private ImageView mImageView;
	private DisplayImageOptions options2;
	private ProgressBar progressBar;
	private MemberService memberService;
	private String id;
	private String cataId;
	private String torn = "";// 顶广告
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}
	/**
	 * Stays null until arrantValues accepts an ad from the server.
	 */
	public String getAdId() {
		return id;
	}

	/**
	 * Passes cataId through the arguments bundle rather than a field, so the framework restores it
	 * when it recreates the fragment.
	 */
	public static AdsFragment newInstance(String cataId) {
		final AdsFragment f = new AdsFragment();
		final Bundle args = new Bundle();
		args.putString("cataId", cataId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cataId becomes null when the fragment has no arguments, and loadData then sends it as
		// the type.
		cataId = getArguments() != null ? getArguments().getString("cataId") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		// Pictures are cached on disk but not in memory. They are decoded as RGB_565 at 2 bytes
		// per pixel instead of 4, scaled exactly to the view, and faded in over 300 ms.
		options2 = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		loadData();
		return v;
	}
	

	
	private void loadData() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(getActivity(), "网络连接不给力哦！");
		}else{
			// Mapping examples: "-1" gives torn "1" and type "", "-2" gives torn "2" and type "",
			// and "7" gives torn "" and type "7". torn is a field and is overwritten on every
			// load.
			String type = "";
			if ("-1".equals(cataId)) {
				torn = "1";// 顶广告
			} else if ("-2".equals(cataId)){
				torn = "2";
			}else{
				torn = "";
				type = cataId;
			}
			getMemberService().watchAds(User.getInstance(getActivity()).getCityId(), torn , type , new ReturnCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					// On code 1 the ad sits in the response map under "ad". Every other code shows
					// the server message instead.
					if (code == 1) {
						Map<String, Object> ad = (Map<String, Object>) map.get("ad");
						arrantValues(ad);
					}else{
						Tools.showToast(getActivity(), msg);
					}
				}
			});
		}
	}

	private void arrantValues(final Map<String, Object> ad) {
		// The ad is used only when the map exists and its id text is not empty. Otherwise the
		// image keeps no click action and nothing loads.
		if (ad != null&&!TextUtils.isEmpty(String.valueOf(ad.get("id")))) {
			String mImageUrl = String.valueOf(ad.get("advert_picpath"));
			id = String.valueOf(ad.get("id"));
			// The click handler reads the id from the same ad map, so it opens the detail screen
			// for the ad shown.
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("id", String.valueOf(ad.get("id")));
					Tools.gotoActivityAtParams(getActivity(), AdsDetailActivity.class, data);
				}
			});
			ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options2, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Turns the loader's failure type into a short message for the toast, then
					// hides the progress bar.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
}
