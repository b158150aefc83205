package com.lanmetra.thechurchapp.handlers.table;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtils;

import java.net.URL;

/**
 * Shows a full-screen photo carousel: a ViewPager of large images above a horizontal strip of
 * thumbnails, with an indicator under the selected thumbnail. onCreateView records the display
 * size, which initializeContent uses to size the pages and centre the strip. Selecting a page
 * loads that row's content through CarouselTableHandler, updates the description and refreshes the
 * page. Tapping a thumbnail jumps the pager to it, tapping a large image toggles the description
 * and strip, and dragging hides them.
 */
public class CarouselTableFragment extends HandlerFragment {

	private static final String TAG = "CarouselTableFragment";

	/**
	 * Display width and height in pixels, set in onCreateView; they stay zero until then and feed
	 * the pager adapter and the strip margins.
	 */
	private int largeCarouselWidth;
	private int largeCarouselHeight;
	/**
	 * Current visibility of the description and thumbnail strip; toggleChrome flips it.
	 */
	private boolean showChrome = true;

	public CarouselTableFragment() { super(); }

	@SuppressLint("ValidFragment")
	public CarouselTableFragment(CarouselTableHandler handler) {
		super(handler);
	}

	/**
	 * The caller passes a size 2px smaller than the container with a 1px top and left margin, so
	 * the container's border shows around the image; for example, a 100x80 slot gets a 98x78 image
	 * at offset (1,1).
	 */
	private ImageView createSmallCarouselThumbnail(int width, int height, int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.setMargins(left, top, right, bottom);

		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(layoutParams);

		return imageView;
	}

	/**
	 * The margins position whole thumbnails in the strip: the first gets a large left margin and
	 * the last a matching right margin, so both ends can scroll to the centre.
	 */
	private ViewGroup createSmallCarouselThumbnailContainer(int width, int height, int leftMargin, int rightMargin) {
		ViewGroup thumbnailContainer = new LinearLayout(getActivity());
		thumbnailContainer.setBackgroundResource(R.drawable.small_carousel_image_border);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
		thumbnailContainer.setLayoutParams(layoutParams);

		return thumbnailContainer;
	}

	@Override
	public int getBackgroundResourceId() {
		return R.color.carousel_background;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.table_carousel;
	}

	private ViewPager.OnPageChangeListener getOnPageChangeListener() {
		final CarouselTableFragment fragment = this;
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The chrome is hidden when a drag starts; no later scroll state shows it again,
				// only a tap does.
				if(state == ViewPager.SCROLL_STATE_DRAGGING) {
					fragment.showChrome(false);
				}
			}

			@Override
			public void onPageSelected(int photoIndex) {
				// Both swipes and thumbnail taps that change the page arrive here, which keeps the
				// description and the strip in step with the pager.
				fragment.updateUIWithPhotoDetail(photoIndex);
				fragment.setCurrentImageInSmallCarousel(photoIndex);
			}

		};
	}

	private View.OnClickListener getSmallCarouselImageOnClickListener(final ViewPager carousel, final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false jumps straight to the page without the scroll animation.
				carousel.setCurrentItem(position, false);
			}
		};
	}

	@Override
	public void initializeContent() {
		// The adapter is set before the strip is built, because setupSmallCarousel loads photo 0
		// and the refresh after that load goes through the pager's adapter, which is skipped when
		// none is set.
		setupLargeCarouselAdapter();
        setupSmallCarousel();

        showChrome(true);

		showContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setBackgroundResource(getBackgroundResourceId());

		// Size the carousel image appropriately.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		largeCarouselWidth = size.x;
		largeCarouselHeight = size.y;

		ViewPager carousel = (ViewPager)findViewById(R.id.large_carousel);
		carousel.addOnPageChangeListener(getOnPageChangeListener());

		return view;
	}

	@Override
	public void onDestroyView() {
		ViewPager carousel = (ViewPager)findViewById(R.id.large_carousel);
		View smallCarousel = findViewById(R.id.small_carousel);
		View smallCarouselContainer = findViewById(R.id.small_carousel_container);

		ViewUtils.releaseView(carousel);
		ViewUtils.releaseView(smallCarousel);
		ViewUtils.releaseView(smallCarouselContainer);

		// Only an adapter that was actually set is released.
		CarouselTableAdapter carouselPagerAdapter = (CarouselTableAdapter)carousel.getAdapter();
		if(carouselPagerAdapter != null) {
			carouselPagerAdapter.release();
		}

		// The base class is called last so the views above can still be found before it tears down
		// the view.
		super.onDestroyView();
	}

	private void repositionSmallCarouselIndicator(int leftMargin) {
		ImageView smallCarouselIndicator = (ImageView)findViewById(R.id.small_carousel_indicator);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)smallCarouselIndicator.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
	}

	private void setCurrentImageInSmallCarousel(int photoIndex) {
		HorizontalScrollView smallCarouselScrollView = (HorizontalScrollView)findViewById(R.id.small_carousel_container);
		ViewGroup smallCarousel = (ViewGroup)findViewById(R.id.large_carousel);
		int smallThumbnailWidth = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_width);
		int smallCarouselIndicatorWidth = (int)getResources().getDimension(R.dimen.small_carousel_indicator_width);
		int smallCarouelThumbnailHeight = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_height);
		int smallCarouselThumbnailLeftMargin = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_left_margin);

		// Center the selected thumbnail and move the indicator under it
		int addressToScroll = (largeCarouselWidth / 2 - smallThumbnailWidth / 2) + smallCarouselThumbnailLeftMargin * photoIndex +
				(photoIndex * smallThumbnailWidth + smallThumbnailWidth / 2);
		int addressToScrollTo = addressToScroll - smallThumbnailWidth / 2 - (smallCarouselIndicatorWidth - smallThumbnailWidth) / 2;
		smallCarouselScrollView.smoothScrollTo(addressToScroll - (largeCarouselWidth / 2), 0);
		repositionSmallCarouselIndicator(addressToScrollTo);
	}

	private void setupLargeCarouselAdapter() {
		CarouselTableAdapter carouselPagerAdapter = new CarouselTableAdapter(getActivity(), (CarouselTableHandler)handler, largeCarouselWidth, largeCarouselHeight);
		carouselPagerAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChrome();
			}
		});

		ViewPager carousel = (ViewPager)findViewById(R.id.large_carousel);
		carousel.setAdapter(carouselPagerAdapter);
	}

	private void setupSmallCarousel() {
		final TableHandler table = (TableHandler)handler;
		ViewGroup smallCarousel = (ViewGroup)findViewById(R.id.small_carousel);
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		int smallThumbnailWidth = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_width);
		int smallCarouelThumbnailHeight = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_height);
		int smallCarouselThumbnailLeftMargin = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_left_margin);

		// With this margin the first thumbnail sits centred when the strip is scrolled to 0; the
		// last one gets the same right margin so it can also reach the centre.
		int initialLeftMargin = largeCarouselWidth / 2 - smallThumbnailWidth / 2;
		int currentLeftMargin = initialLeftMargin;
		for(int i = 0; i < table.tableRows.size(); i++) {
			final TableRow photo = table.tableRows.get(i);

			ViewGroup thumbnailContainer = createSmallCarouselThumbnailContainer(smallThumbnailWidth, smallCarouelThumbnailHeight, currentLeftMargin, i == table.tableRows.size() - 1 ? initialLeftMargin : 0);
			ImageView smallThumbnail = createSmallCarouselThumbnail(smallThumbnailWidth - 2, smallCarouelThumbnailHeight - 2, 1, 1, 0, 0);
			smallThumbnail.setOnClickListener(getSmallCarouselImageOnClickListener(largeCarousel, i));
			thumbnailContainer.addView(smallThumbnail);
			smallCarousel.addView(thumbnailContainer);

			// The image URL is chosen for the thumbnail width, with 0 and null passed for the
			// other size arguments.
			URL uri = photo.getOptimalUrl(smallThumbnailWidth, 0, null);
			ImageLoader.load(smallThumbnail, uri.toString(), true);

			// Only the first iteration has a starting margin. Every other item should have a
			// small margin between it and the previous item.
			currentLeftMargin = smallCarouselThumbnailLeftMargin;
		}

		// Starts with photo 0 selected: the strip is positioned and the first photo's description
		// is loaded.
		setCurrentImageInSmallCarousel(0);
		updateUIWithPhotoDetail(0);
	}

	private void showChrome(boolean shouldShowChrome) {
		showChrome = shouldShowChrome;
		FragmentActivity activity = getActivity();
		ViewUtils.setVisible(findViewById(R.id.description), shouldShowChrome, activity);
		ViewUtils.setVisible(findViewById(R.id.small_carousel_container), shouldShowChrome, activity);
		// The hosting activity's own chrome is shown or hidden as well, but only when it is a
		// FullscreenFragmentActivity.
		if(activity instanceof FullscreenFragmentActivity) {
			((FullscreenFragmentActivity)activity).setChromeVisible(shouldShowChrome);
		}
	}

	private void toggleChrome() {
		showChrome(!showChrome);
	}

	private void updateUIWithPhotoDetail(final int photoIndex) {
		// The root view is captured when the request is made, because loading may finish later and
		// the callback updates that view.
		final View rootView = contentRootView;
		((CarouselTableHandler)handler).loadItemContent(photoIndex, new ContentHandler.OnContentLoadedListener() {
			@Override
			public void onContentLoaded(ContentHandler contentHandler) {
				CarouselContentHandler photoContent = (CarouselContentHandler)contentHandler;

				// Update the description.
				ViewUtils.setTextById(rootView, R.id.description, photoContent.body, false);

				// Have the pager adapter refresh the loaded item.
				int CAROUSEL_TABLE_VIEW_ID = R.id.large_carousel;
				ViewPager carouselPager = (ViewPager)rootView.findViewById(CAROUSEL_TABLE_VIEW_ID);

				CarouselTableAdapter carouselPagerAdapter = (CarouselTableAdapter)carouselPager.getAdapter();
				if(carouselPagerAdapter != null) {
					carouselPagerAdapter.refreshItem(photoIndex);
				}
			}
		});
	}
}
