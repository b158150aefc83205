/*
 * Shows a table's rows as a full-screen photo carousel. A large ViewPager shows one photo per row,
 * and a horizontal strip of thumbnails sits below it, with a title bar, description and sharing
 * bar around them as chrome. onCreate records the display size and attaches the page-change
 * listener. setupTableRowAdapter then builds the pager adapter and the thumbnail strip from the
 * same table.tableRows, so thumbnail i and page i are the same row. Selecting a page refreshes the
 * description and sharing bar from the adapter's cached photo detail and recentres the strip. Taps
 * on a large photo toggle the chrome, tracked in isFullScreen.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

public class CarouselTableActivity extends TableActivity {
	
	private static final String TAG = "CarouselTableActivity";
	/**
	 * Display width in pixels, read in onCreate; it sizes every large-carousel page and is the
	 * reference for centring thumbnails in the strip.
	 */
	private int largeCarouselWidth;
	private int largeCarouselHeight;
	/**
	 * True while the chrome is hidden. changeChromeVisibility reads the old value before
	 * hideChrome and showChrome update it.
	 */
	private boolean isFullScreen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getTitleBar().setTitleBarColor(getResources().getColor(R.color.carousel_title_bar_background));
        
        // Both values are raw pixel sizes of the default display and are passed to the adapter as
        // each page's width and height.
        Display display = getWindowManager().getDefaultDisplay(); 
        largeCarouselWidth = display.getWidth();
        largeCarouselHeight = display.getHeight();
        
        setupLargeCarousel();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The views are looked up after super.onDestroy; drawables are unbound first, then the
		// adapter drops its context, loader, table and cache.
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		View smallCarousel = findViewById(R.id.small_carousel);
		View smallCarouselContainer = findViewById(R.id.small_carousel_container);
		
		ViewUtil.unbindDrawables(largeCarousel);
		ViewUtil.unbindDrawables(smallCarousel);
		ViewUtil.unbindDrawables(smallCarouselContainer);

		CarouselTableAdapter adapter = (CarouselTableAdapter)largeCarousel.getAdapter();
		
		if (adapter != null)
			adapter.releaseResources();
	}

	@Override
	protected int getActivityLayout() {
		return R.layout.activity_layout_with_translucent_title_bar;
	}
	
	/**
	 * Keeps the base setup and then replaces the layout resource with the carousel layout.
	 */
	protected void setLayout() {
		super.setLayout();
		
		layout = R.layout.legacy_table_carousel;
	}
	
	protected TableStyle getTableStyle() {
		return TableStyle.TABLE_STYLE_CAROUSEL;
	}
	
	/**
	 * Content always starts with the chrome visible, which also resets isFullScreen to false.
	 */
	protected void configureContentForDisplay() {
		showChrome();
	}
	
	@Override
	protected void setupTableRowAdapter() {
		// Both carousels index table.tableRows directly, so a thumbnail's position is the page
		// number it jumps to.
		setupLargeCarouselAdapter();
		setupSmallCarousel();
	}
	
	// TABLE ROW LISTENER FOR LARGE CAROUSEL ROW CLICKS AND PHOTO DETAIL DOWNLOADS
	private CarouselTableAdapter.CarouselTableRowListener getCarouselTableRowListener() {
		// Captured so the anonymous listener can reach this activity's private handlers.
		final CarouselTableActivity activity = this;
		
		return new CarouselTableAdapter.CarouselTableRowListener() {

			@Override
			public void onClick(TableRow row) {
				activity.tableRowClicked(row);
			}

			@Override
			public void onPhotoDetailDownloaded(TableRow row) {
				activity.photoDetailDownloaded(row);
			}
		};
	}
	
	// toggles the chrome on each click
	private void tableRowClicked(TableRow row) {
		// Each tap on a large photo flips between full screen and chrome; the row itself is not
		// used.
		if (isFullScreen)
			showChrome();
		else
			hideChrome();
	}
	
	private void photoDetailDownloaded(TableRow row) {
		// if the photo detail belongs to the current carousel position, update the UI.
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
	
		if (largeCarousel != null) {
			int currentCarouselPosition = largeCarousel.getCurrentItem();
			// The adapter stores row positions 1-based (page index + 1), so subtracting one
			// compares with the pager's 0-based index; for example, row "3" matches page 2.
			int rowPosition = row.intPosition() - 1;
			
			// Details for neighbouring pages that the pager built ahead of time are only cached by
			// the adapter and don't touch the visible text.
			if (currentCarouselPosition == rowPosition)
				updateUIWithPhotoDetail(currentCarouselPosition);
		}
	}
	
	private void updateUIWithPhotoDetail(int currentCarouselPosition) {
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		// Null when the adapter has not parsed this row's detail yet; the UI then stays as is
		// until onPhotoDetailDownloaded for this row arrives.
		PhotoDetail photoDetail = getPhotoDetail(largeCarousel, currentCarouselPosition);
		
		if (photoDetail != null && largeCarousel != null) {
			updateSharingBar(largeCarousel, photoDetail);
			updateDescription(photoDetail.getDescription());
		}
	}
	
	private void updateSharingBar(final ViewPager largeCarousel, PhotoDetail photoDetail) {
		if (photoDetail != null && largeCarousel != null) {
			final SharingView sharingView = (SharingView)findViewById(R.id.sharing);
			
			sharingView.setSharing(photoDetail.getSharing());
			
			// re-enable sharing bar if we were swiping.
			setSharingEnabled(true);
		}
	}
	
	private void updateDescription(String description) {
		// A missing description becomes empty text so the previous photo's description does not
		// linger.
		if (description == null) 
			description = "";
		
		TextView descriptionTextView = (TextView)findViewById(R.id.description);
		
		descriptionTextView.setText(description);
	}

	// LARGE CAROUSEL
	
	private ViewPager.OnPageChangeListener getOnPageChangeListener() {
		final CarouselTableActivity activity = this;

		return new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				// Once a drag starts, the chrome hides and sharing is disabled so the bar can't
				// act on the old photo. updateSharingBar turns it back on, but only once a detail
				// exists for the new page.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) { // started swiping
					activity.hideChrome();
					activity.setSharingEnabled(false);
				} 
			}
	
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
			public void onPageSelected(int position) {
				// The page's detail may not be cached yet, in which case sharing stays disabled;
				// the strip is recentred either way.
				activity.updateUIWithPhotoDetail(position);
				activity.setCurrentImageInSmallCarousel(position);
			}
		};
	}
	
	private PhotoDetail getPhotoDetail(ViewPager largeCarousel, int currentPosition) {
		PhotoDetail photoDetail = null;
		
		if (largeCarousel != null) {
			CarouselTableAdapter adapter = (CarouselTableAdapter)largeCarousel.getAdapter();
			// position comes from the pager, which is bounded by the adapter's getCount, the size
			// of this same list.
			TableRow row = table.tableRows.get(currentPosition);
			photoDetail = adapter.getPhotoDetail(row);
		}
		
		return photoDetail;
	}


	private void setupLargeCarousel() {
		ViewPager.OnPageChangeListener pageChangeListener = getOnPageChangeListener();
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		// Only the listener is attached here; the adapter is set later in
		// setupLargeCarouselAdapter.
		largeCarousel.setOnPageChangeListener(pageChangeListener);
	}
	
	// CHROME
	
	private void changeChromeVisibility(int visibility) {
		final SharingView sharingView = (SharingView)findViewById(R.id.sharing);
		final TextView descriptionTextView = (TextView)findViewById(R.id.description);
		final TitleBar titleBar = getTitleBar();
		final ViewGroup smallCarousel = (ViewGroup)findViewById(R.id.small_carousel_container);
		
		// fade the chrome out when hiding it
		if (visibility == View.GONE && !isFullScreen) {
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			descriptionTextView.setAnimation(fadeOutAnimation);
			sharingView.setAnimation(fadeOutAnimation);		
			titleBar.setAnimation(fadeOutAnimation);
			smallCarousel.setAnimation(fadeOutAnimation);
		}
		
		descriptionTextView.setVisibility(visibility);
		sharingView.setVisibility(visibility);
		titleBar.setVisibility(visibility);
		smallCarousel.setVisibility(visibility);
	}
	
	private void setSharingEnabled(boolean isEnabled) {
		SharingView sharingView = (SharingView)findViewById(R.id.sharing);
		sharingView.setEnabled(isEnabled);
	}

	private void hideChrome() {
		changeChromeVisibility(View.GONE);
		// The flag changes after the visibility call because changeChromeVisibility tests the
		// previous value.
		isFullScreen = true;
	}
	
	private void showChrome() {
		changeChromeVisibility(View.VISIBLE);
		isFullScreen = false;
	}
	
	// SMALL CAROUSEL
	
	private ViewGroup createSmallCarouselThumbnailContainer(int width, int height, int leftMargin, int rightMargin) {
		// The bordered container is full thumbnail size; the image inside is inset so the border
		// shows around it.
		ViewGroup imageViewContainer = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		
		imageViewContainer.setBackgroundResource(R.drawable.small_carousel_image_border);
		
		layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
		imageViewContainer.setLayoutParams(layoutParams);
		
		return imageViewContainer;
	}

	private ImageView createSmallCarouselThumbnail(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		ImageView thumbnailImageView = new ImageView(this);
		thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbnailImageView.setLayoutParams(layoutParams);
		
		return thumbnailImageView;
	}

	private View.OnClickListener getSmallCarouselImageOnClickListener(final ViewPager largeCarousel, final int position) {
		final CarouselTableActivity activity = this;
		
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.setSharingEnabled(false);
				// switch pages without the scroll animation
				largeCarousel.setCurrentItem(position, false);
			}
		};
	}

	private void repositionSmallCarouselIndicator(int x) {
		ImageView indicator = (ImageView)findViewById(R.id.small_carousel_indicator);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)indicator.getLayoutParams();
		layout.leftMargin = x;
	}
	
	private void setupLargeCarouselAdapter() {
		// Passing the screen size makes each page fill the display.
		CarouselTableAdapter adapter = new CarouselTableAdapter(this, getImageLoader(), table, largeCarouselWidth, largeCarouselHeight);
		
		CarouselTableAdapter.CarouselTableRowListener tableRowListener = getCarouselTableRowListener();
		adapter.setCarouselTableRowListener(tableRowListener);
		
		ViewPager viewPager = (ViewPager)findViewById(R.id.large_carousel);
		viewPager.setAdapter(adapter);
	}
	
	private void setupSmallCarousel() {
		ViewGroup smallCarousel = (ViewGroup)findViewById(R.id.small_carousel);
		final ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		
		// dimen are in DP and these will be used as pixel values, so getDimension converts them from DP to pixels.
		int THUMBNAIL_WIDTH = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_width);
		int THUMBNAIL_HEIGHT = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_height);
		// Left margin that centres the first thumbnail when the strip is scrolled to 0. For
		// example, a 720 px screen and a 100 px thumbnail give 360 - 50 = 310. The last thumbnail
		// gets the same margin on its right so it can also reach the centre.
		int THUMBNAIL_LEFT_MARGIN = largeCarouselWidth / 2 - (THUMBNAIL_WIDTH / 2);
		int THUMBNAIL_RIGHT_MARGIN = THUMBNAIL_LEFT_MARGIN;
		int THUMBNAIL_MARGIN = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_left_margin);
		int leftMargin = THUMBNAIL_LEFT_MARGIN;
		
		for (int i = 0; i < table.tableRows.size(); i++) {
			final TableRow row = table.tableRows.get(i);
			final int position = i;
			
			// the last thumbnail gets the right margin so it can be centered
			int rightMargin = (i == table.tableRows.size() - 1) ? THUMBNAIL_RIGHT_MARGIN : 0;
			
			// create image view container, which contains image with outer glow background
			ViewGroup imageViewContainer = createSmallCarouselThumbnailContainer(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, leftMargin, rightMargin);
			
			// create thumbnail with 1 pixel inset (for the background outer glow).
			ImageView thumbnailImageView = createSmallCarouselThumbnail(THUMBNAIL_WIDTH - 2, THUMBNAIL_HEIGHT - 2, 1, 1, 0, 0); 
			// Clicking jumps the pager, which fires onPageSelected; that listener then recentres
			// the strip and refreshes the text.
			thumbnailImageView.setOnClickListener(getSmallCarouselImageOnClickListener(largeCarousel, position));
			
			imageViewContainer.addView(thumbnailImageView);
			smallCarousel.addView(imageViewContainer);
			
			// Each row must have a thumbnail URL, since toString is called on it.
			getImageLoader().load(thumbnailImageView, row.getThumbnailUrl().toString(), true);
			
			leftMargin = THUMBNAIL_MARGIN;
		}
		
		// Start with the strip and indicator on the first thumbnail.
		setCurrentImageInSmallCarousel(0);
	}
	
	private void setCurrentImageInSmallCarousel(int position) {
		HorizontalScrollView smallCarouselScrollView = (HorizontalScrollView)findViewById(R.id.small_carousel_container);
		ViewGroup smallCarousel = (ViewGroup)findViewById(R.id.small_carousel);
		ViewPager largeCarousel = (ViewPager)findViewById(R.id.large_carousel);
		smallCarousel.getChildAt(position);
		
		int THUMBNAIL_WIDTH = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_width);
		int THUMBNAIL_INDICATOR_WIDTH = (int)getResources().getDimension(R.dimen.small_carousel_indicator_width);
		int THUMBNAIL_HEIGHT = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_height);
		int THUMBNAIL_LEFT_MARGIN = (int)getResources().getDimension(R.dimen.small_carousel_thumbnail_left_margin);
		
		// snaps carousel to center
		int left = largeCarouselWidth / 2;
		int startOfFirstThumbnail = left - (THUMBNAIL_WIDTH / 2);
		// Thumbnail n starts at startOfFirstThumbnail + n * (width + spacing), matching the
		// margins set in setupSmallCarousel.
		int marginWidth = position * THUMBNAIL_LEFT_MARGIN;
		int thumbnailWidth = position * THUMBNAIL_WIDTH;
		int indicatorCenterOfDesiredImage = thumbnailWidth + (THUMBNAIL_WIDTH / 2);
		// Reduces to the thumbnail's left edge minus half the extra width of the indicator, which
		// centres the wider indicator over it. Example: screen 720, thumbnail 100, spacing 10,
		// indicator 120, position 2. Then start = 310, marginWidth = 20, thumbnailWidth = 200 and
		// indicator centre = 250, giving 310 + 20 + 250 - 50 - 10 = 520.
		int newIndicatorPosition = startOfFirstThumbnail + marginWidth + indicatorCenterOfDesiredImage - (THUMBNAIL_WIDTH / 2) - ((THUMBNAIL_INDICATOR_WIDTH - THUMBNAIL_WIDTH) / 2);
		int newCenterOfImagePosition = startOfFirstThumbnail + marginWidth + indicatorCenterOfDesiredImage;
		// An absolute scroll x, not a delta, that brings the chosen thumbnail's centre under the
		// screen centre. Position 0 gives 0; the example above gives 580 - 360 = 220.
		int horizontalScrollBy = newCenterOfImagePosition - left;

		smallCarouselScrollView.smoothScrollTo(horizontalScrollBy, 0);
		repositionSmallCarouselIndicator(newIndicatorPosition);
	}
}
