package com.calvenia.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvenia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * One page of a picture carousel: shows the picture at the URL given to newInstance. The URL may
 * be "" or "null", in which case the placeholder stays.
 */
public class ImageFragment extends Fragment {

	private String imageUrl;
	private DisplayImageOptions options;

	/**
	 * Keeps the URL in the arguments Bundle so it survives a re-creation of the page.
	 */
	public static ImageFragment newInstance(String imageUrl) {
		final ImageFragment f = new ImageFragment();
		final Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("imageUrl") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image, container, false);
		ImageView iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.image_placeholder)
		.showImageOnFail(R.drawable.image_placeholder)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		ImageLoader.getInstance().displayImage(String.valueOf(imageUrl), iv_photo, options);
		return v;
	}
}
