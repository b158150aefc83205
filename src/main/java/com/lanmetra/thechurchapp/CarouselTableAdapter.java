/*
 * Supplies one ViewPager page per table row. Each page is a centred RelativeLayout holding a
 * FIT_CENTER image, plus a spinner added later. A page first shows the row's thumbnail. When that
 * loads, the full-resolution image is fetched: if photoDetails has no entry for the row, the row's
 * photo-detail XML is downloaded through Lanmetra.loadStructure and parsed first. Parsed details
 * are cached per row, the full image is loaded, the listener is told, and the spinner hides when
 * the image completes. releaseResources nulls the fields, and late callbacks check for this and
 * stop.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtil;

import java.util.HashMap;

public class CarouselTableAdapter extends PagerAdapter {
	
	private static final String TAG = "CarouselTableAdapter";
	
	// setting this to a negative number ensures it won't accidentally match up with an existing child which is the ImageView
	private static final int LARGE_CAROUSEL_IMAGE = -1;
	/**
	 * A separate tag lets findViewWithTag tell the spinner apart from the image inside a page
	 * container.
	 */
	private static final int LARGE_CAROUSEL_SPINNER = -2;
	/**
	 * Used directly as pixels for the spinner's width and height.
	 */
	private static final int SPINNER_SIZE = 50;
	
	private Context context;
	private ImageLoader imageLoader;
	private Table table;
	private CarouselTableRowListener tableRowListener;
	private int imageViewWidth; 
	private int imageViewHeight;
	/**
	 * Filled only on a successful parse; it is keyed by row, so lookups rely on TableRow's equals
	 * and hashCode.
	 */
	private HashMap<TableRow,PhotoDetail> photoDetails;
	
	public CarouselTableAdapter(Context _context, ImageLoader _imageLoader, Table _table, int _imageViewWidth, int _imageViewHeight) {
		context = _context;
		imageLoader = _imageLoader;
		table = _table; // reference to table created in activity - table must exist for lifetime of activity
		imageViewWidth = _imageViewWidth;
		imageViewHeight = _imageViewHeight;
		photoDetails = new HashMap<TableRow,PhotoDetail>();
	}
	
	public void setCarouselTableRowListener(CarouselTableRowListener _carouselTableRowListener) {
		tableRowListener = _carouselTableRowListener;
	}
	
	public int getCount() {
		return table.tableRows.size();
	}
	
	/**
	 * Sets the row's 1-based position, which the activity uses to match a finished download to the
	 * current page. The returned container is the key that isViewFromObject compares and
	 * destroyItem removes.
	 */
	public Object instantiateItem(View collection, int position) {
		final TableRow row = table.tableRows.get(position);
		row.setPosition(Integer.toString(position + 1));
		
		ViewGroup imageViewContainer = createImageViewContainer(imageViewWidth, imageViewHeight);
		((ViewPager)collection).addView(imageViewContainer, 0);

		// Add the largeImageView to the viewpager through the container view
		ImageView imageView = createImageView(imageViewWidth, imageViewHeight);
		View.OnClickListener onClickListener = getImageViewOnClickListener(row);
		imageView.setOnClickListener(onClickListener);
		imageViewContainer.addView(imageView, 0);

		final ViewGroup container = imageViewContainer;
		final CarouselTableAdapter adapter = this;
		
		// The thumbnail serves as a placeholder, and its completion starts the full-resolution
		// load into this same container.
		imageLoader.load(imageView, row.getThumbnailUrl().toString(), true, new ImageLoader.ImageLoadDelegate() {

			@Override
			public void imageLoadComplete(ImageView imageView) {
				adapter.downloadFullResolutionImage(row, container);
			}
			
		});
		
		return imageViewContainer;
	}
	
	public void destroyItem(View collection, int position, Object view) {
		// Drawables are unbound before removal so an off-screen page's images can be freed.
		ViewUtil.unbindDrawables((View)view);
		((ViewPager)collection).removeView((ViewGroup) view);
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view==((ViewGroup)object);
	}
	
	public void finishUpdate(View arg0) {}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	/**
	 * No state is saved, so restoreState has nothing to do.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View arg0) {}
	
	public PhotoDetail getPhotoDetail(TableRow row) {
		PhotoDetail photoDetail;
		
		// A null row yields null, and so does a row whose detail has not been parsed.
		if (row == null)
			photoDetail = null;
		else
			photoDetail = photoDetails.get(row);
		
		return photoDetail;
	}
	
	/**
	 * This method removes things that are referenced by the adapter so that it can be garbage
	 * collected.
	 */
	public void releaseResources() {
		// Must run before imageLoader and photoDetails are nulled, because it uses both.
		removeFullResolutionImagesFromCache();
		
		photoDetails.clear();
		
		// Downloads still in flight will later find these fields null and return through the
		// guards in photoDetailDownloaded and downloadFullResolutionImage.
		context = null;
		imageLoader = null;
		table = null;
		photoDetails = null;
		tableRowListener = null;
		
		System.gc();
	}
	
	private void removeFullResolutionImagesFromCache() {
		for (PhotoDetail pd : photoDetails.values()) {
			if (pd != null)
				imageLoader.removeItemFromCache(pd.getImage().getImageSource());
		}
	}
	
	// Wrapper ViewGroup to which the ImageView and ProgressBar are added; the wrapper is what gets stored in the ViewPager.
	private ViewGroup createImageViewContainer(int width, int height) {
		ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		RelativeLayout imageViewContainer = new RelativeLayout(context);
		
		imageViewContainer.setGravity(Gravity.CENTER);
		imageViewContainer.setLayoutParams(layoutParams);

		return imageViewContainer;
	}
	
	private ImageView createImageView(int width, int height) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
		ImageView imageView = new ImageView(context);
		
		// The tag lets later callbacks find this image in its container.
		imageView.setTag(LARGE_CAROUSEL_IMAGE);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(layoutParams);
		
		return imageView;
	}
	
	private ProgressBar createProgressBar(ViewGroup.LayoutParams layoutParams) {
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(SPINNER_SIZE, SPINNER_SIZE);
		// -1 is RelativeLayout.TRUE, which centres the spinner in the page.
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
		progressBar.setTag(LARGE_CAROUSEL_SPINNER);
		progressBar.setIndeterminate(true);
		progressBar.setLayoutParams(relativeLayoutParams);
		
		return progressBar;
	}

	// NOTE: precondition is that the full resolution image is being fetched
	private void photoDetailDownloaded(TableRow row, ViewGroup container, String xml) {
		// Create PhotoDetails Object
		PhotoDetailParser photoDetailParser = new PhotoDetailParser();
		// If parsing yields null, nothing is cached and the spinner stays visible.
		PhotoDetail photoDetail = photoDetailParser.parse(xml);

		// Make sure the adapter's resources weren't released (such as a user navigating away from the activity)
		if (photoDetail != null && photoDetails != null && imageLoader != null) {
			ImageView imageView = (ImageView)container.findViewWithTag(LARGE_CAROUSEL_IMAGE);
			ImageLoader.ImageLoadDelegate theDelegate = getFullResolutionImageLoadDelegate(container);
			imageLoader.loadImmediately(imageView, photoDetail.getImage().getImageSource(), true, theDelegate);
			
			// Add to photoDetails
			photoDetails.put(row, photoDetail);
			
			if (tableRowListener != null)
				tableRowListener.onPhotoDetailDownloaded(row);
		}
	}
	
	private StructureDelegate getPhotoDetailStructureDelegate(final TableRow row, final ViewGroup container) {
		final CarouselTableAdapter adapter = this;
		
		return new StructureDelegate() {

			public void StructureLoaded(String result) {
				adapter.photoDetailDownloaded(row, container, result);
			}

			// The error is only logged: the spinner stays and nothing is cached, so the next time
			// this page is built the fetch runs again.
			public void StructureLoadError(Exception exception) {
				exception.printStackTrace();
				Log.e(TAG, "Structure Load Error: " + exception.toString());
			}
		};
	}
	
	private ImageLoader.ImageLoadDelegate getFullResolutionImageLoadDelegate(final ViewGroup container) {
		return new ImageLoader.ImageLoadDelegate() {
			
			@Override
			public void imageLoadComplete(ImageView imageView) {
				// Looked up by tag; the null check covers a container with no spinner.
				ProgressBar progressBar = (ProgressBar)container.findViewWithTag(LARGE_CAROUSEL_SPINNER);
				
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		};
	}
	
	private void downloadFullResolutionImage(TableRow row, ViewGroup container) {
		// Make sure the adapter's resources weren't released (such as a user navigating away from the activity)
		if (photoDetails == null || imageLoader == null || context == null)
			return;
		
		// show a spinner while the full resolution image loads
		ProgressBar progressBar = createProgressBar(container.getLayoutParams());
		// A spinner is added on every call, including when the detail is already cached.
		container.addView(progressBar);

		if (!photoDetails.containsKey(row)) {
			ImageView imageView = (ImageView)container.findViewWithTag(LARGE_CAROUSEL_IMAGE);
			
			Lanmetra lanmetra = Lanmetra.getInstance();
			StructureDelegate delegate = getPhotoDetailStructureDelegate(row, container);
			// The row handler's feed URI gives the detail XML, which the delegate passes to
			// photoDetailDownloaded.
			lanmetra.loadStructure(row.getHandler().getFeedUri().toString(), delegate);
		} else {
			ImageView imageView = (ImageView)container.findViewWithTag(LARGE_CAROUSEL_IMAGE);
			ImageLoader.ImageLoadDelegate theDelegate = getFullResolutionImageLoadDelegate(container);
			imageLoader.loadImmediately(imageView, photoDetails.get(row).getImage().getImageSource(), true, theDelegate);
		}
	}

	private View.OnClickListener getImageViewOnClickListener(final TableRow row) {
		final CarouselTableAdapter adapter = this;
		
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the page was built, or
				// cleared by releaseResources, is respected.
				if (adapter.tableRowListener != null)
					adapter.tableRowListener.onClick(row);
			}
		};
	}
	
	public interface CarouselTableRowListener {
		public void onClick(TableRow row);
		public void onPhotoDetailDownloaded(TableRow row);
	}
}
