/*
 * Shows one image loaded by Universal Image Loader, with a progress bar while it loads.
 * newInstance puts the address, id and type into the arguments, and onCreate reads them back.
 * onCreateView chooses the scaling and click behaviour by type, and onActivityCreated starts the
 * load once the view exists.
 */
package com.fenmefen.yhtp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.ui.dialog.IosToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 单张图片的页面，ImagePagerFragment(引导页)和ImagePagerActivity(图片浏览)共用
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * 引导页的图片：铺满，点击不关闭
	 */
	public static final int TYPE_GUIDE = 0;
	/**
	 * 浏览的图片：完整显示，点击关闭浏览页
	 */
	public static final int TYPE_BROWSE = 1;

	private static final String ARG_URL = "url";
	private static final String ARG_ID = "id";
	private static final String ARG_TYPE = "type";

	private String mImageUrl;
	private String mImageId;
	private int mType = TYPE_GUIDE;
	private ImageView mImageView;
	private ProgressBar progressBar;

	/**
	 * IN_SAMPLE_INT decodes with a whole-number subsample, and RGB_565 stores 2 bytes per pixel
	 * instead of 4. A 1000 x 1000 picture therefore takes about 2 MB rather than 4 MB. Images are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * @param imageUrl 图片地址(assets://、file:// 或 http)
	 * @param imageId 图片在所在组里的编号
	 * @param type TYPE_GUIDE 或 TYPE_BROWSE
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String imageId, int type) {
		ImageDetailFragment f = new ImageDetailFragment();
		// The fragment manager keeps the arguments and gives them back after the fragment is
		// recreated; fields set directly would be lost.
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		args.putString(ARG_ID, imageId);
		args.putInt(ARG_TYPE, type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mImageUrl = getArguments().getString(ARG_URL);
			mImageId = getArguments().getString(ARG_ID);
			// A missing type falls back to TYPE_GUIDE.
			mType = getArguments().getInt(ARG_TYPE, TYPE_GUIDE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout v = (FrameLayout) inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		mImageView.setTag(mImageId);
		if (mType == TYPE_BROWSE) {
			// FIT_CENTER keeps the aspect ratio and shows the whole picture, while FIT_XY below
			// stretches it to fill the view.
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click can arrive after the fragment is detached, when getActivity
					// returns null.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		} else {
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mImageView and progressBar are already set when the listener
		// uses them.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// The load can fail after the fragment has left its activity, and then the toast
				// is skipped.
				if (getActivity() != null) {
					IosToast.getInstance().showToast(getActivity(), "图片无法显示");
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
