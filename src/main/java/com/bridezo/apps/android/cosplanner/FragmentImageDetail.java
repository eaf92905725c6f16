package com.bridezo.apps.android.cosplanner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridezo.apps.android.cosplanner.utils.TouchImageView;

/**
 * One page of ActivityImageDetail: a picture, by path, in a zoomable view; a tap goes to the
 * activity (which toggles its bars).
 */
public class FragmentImageDetail extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	private String mImageUrl;
	private TouchImageView mImageView;

	/**
	 * The path goes into the arguments so that a page the system recreates through the no-arg
	 * constructor gets it back.
	 */
	public static FragmentImageDetail newInstance(String imageUrl) {
		FragmentImageDetail f = new FragmentImageDetail();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	public FragmentImageDetail() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mImageUrl stays null.
		mImageUrl = (getArguments() != null) ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created in code: the page is this one view
		mImageView = new TouchImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only ActivityImageDetail supplies the fetcher. With any other host, no image is loaded.
		if (getActivity() instanceof ActivityImageDetail) {
			((ActivityImageDetail) getActivity()).getImageFetcher().loadImage(mImageUrl, mImageView);
		}
		// Taps reach the activity only if it implements the listener; otherwise they do nothing.
		if (getActivity() instanceof View.OnClickListener) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {
			// A pending load then finds its view detached and skips the decode
			mImageView.setImageDrawable(null);
		}
	}
}
