/*
 * Renders a MoreHandler page: a banner with a logo and slideshow, an optional description, and two
 * button grids filled from item groups 0 and 1. initializeContent is the entry point. It looks up
 * the views and decides single-column mode, then runs setupBanner, setupContentContainer,
 * setupDescription and setupPrePostButtons in that order before showing the content. Those steps
 * read the view fields and the single-column flag, so both must be set first. Widths come from the
 * screen width scaled by resource ratios.
 */
package com.lanmetra.thechurchapp.handlers.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.widgets.ButtonGridLayout;
import com.lanmetra.widgets.SlideShowImageView;

import java.net.URL;
import java.util.List;

public class MoreFragment extends HandlerFragment
{
	private static final String TAG = "MoreFragment";
	
	/**
	 * These static sizes are computed once, when the class is first loaded; later changes to the
	 * screen width are not picked up.
	 */
	private static int contentMarginHorizontal = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.more_content_margin_horizontal);
	/**
	 * Screen width times a resource ratio, so a 1080px screen with a ratio of 0.5 gives 540px.
	 */
	private static int horizontalContentLayoutSingleColumnWidth = (int)(DeviceUtil.getScreenWidth() * AppUtil.getResourceFloat(R.dimen.more_width_ratio_content_container));
	private static int preButtonMarginBottomForNoDescription = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.button_grid_spacing);
	
	private MoreHandler morePage;
	private LinearLayout contentContainer = null;
	private ButtonGridLayout preButtons = null;
	private ButtonGridLayout postButtons = null;
	/**
	 * True only when the content container is horizontal and either the description or the buttons
	 * are missing.
	 */
	private boolean isHorizontalContentLayoutSingleColumn = false;

	/**
	 * No-argument constructor, which the platform needs when it recreates a fragment; morePage is
	 * not set on this path.
	 */
	public MoreFragment()
	{
		super();
	}
	
	/**
	 * Suppresses the lint check against fragment constructors that take arguments; the handler is
	 * kept in morePage for the setup steps.
	 */
	@SuppressLint("ValidFragment")
	public MoreFragment(MoreHandler morePage)
	{
		super(morePage);
		
		this.morePage = morePage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		setBackgroundColor(ColorUtils.toColorInt(ApplicationInstance.getThemePalette().primary));
		return layout;
	}

	@Override
	protected void updateLoadingView(DisplayOptions displayOptions)
	{
		// Ignores the options passed in and always uses the theming instance's display options.
		super.updateLoadingView(ApplicationInstance.getInstanceForTheming().displayOptions);
	}

	/**
	 * A null grid is skipped. The cast requires the grid's parent to be a LinearLayout.
	 */
	private void setButtonGridLayoutWidth(ButtonGridLayout buttonGridLayout, int width)
	{
		if (buttonGridLayout != null)
		{
			LinearLayout.LayoutParams buttonGridLayoutParams = (LinearLayout.LayoutParams) buttonGridLayout.getLayoutParams();
			buttonGridLayoutParams.width = width;
			buttonGridLayout.setLayoutParams(buttonGridLayoutParams);
		}
	}

	private void setupBanner()
	{
		// set up the background color
		View bannerBackground = findViewById(R.id.banner_background);
		if (bannerBackground != null)
		{
			bannerBackground.setBackgroundColor(ColorUtils.toColorInt(ApplicationInstance.getThemePalette().block));
		}

		// set the dimension of the view
		final View bannerContainer = findViewById(R.id.banner_container);
		ViewGroup.LayoutParams layout = bannerContainer.getLayoutParams();
		// The banner width is the screen width times a resource ratio, and the height is that
		// width times a fixed factor. For example, a 960px-wide banner is 350px tall.
		layout.width = (int) (DeviceUtil.getScreenWidth() * AppUtil.getResourceFloat(R.dimen.more_width_ratio_banner));
		layout.height = (int) (layout.width * 0.3645833333333333);
		bannerContainer.setLayoutParams(layout);
		bannerContainer.setBackgroundColor(ColorUtils.toColorInt(ApplicationInstance.getThemePalette().block));

		// The logo is placed over the banner, and the image callback's onLoaded hides it again.
		LogoLoader.showLogo(GlideProvider.withFragment(this), bannerContainer, layout.width, layout.height);

		SlideShowImageView imageView = (SlideShowImageView) findViewById(R.id.more_banner);

		// Load images
		ImageLoader.ImageViewCallback callback = new ImageLoader.ImageViewCallback()
		{
			@Override
			public void onLoaded(ImageView v, boolean success)
			{
				LogoLoader.setLogoLoaderVisibility(bannerContainer, View.GONE);
			}

			@Override
			public void onFailed(ImageView v)
			{
			}
		};

		// Each banner URL is queued into the slideshow's bitmap collection in list order; a null
		// list loads nothing.
		List<URL> imageURLs = morePage.getBannerUrls();
		if (imageURLs != null)
		{
			for (URL imageURL : imageURLs)
				ImageLoader.loadList(imageView.getBitmapCollection(), imageURL.toString(), true, callback);
		}
	}

	private void setupContentContainer()
	{
		if(contentContainer != null)
		{
			LinearLayout.LayoutParams contentContainerLayout = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();
			// In single-column mode the container gets the fixed computed width, and it and every
			// child lose their side margins.
			if(isHorizontalContentLayoutSingleColumn) // single column - hardcode the width
			{
				contentContainerLayout.width = horizontalContentLayoutSingleColumnWidth;
				contentContainerLayout.leftMargin = 0;
				contentContainerLayout.rightMargin = 0;
				contentContainer.setLayoutParams(contentContainerLayout);
				int childCount = contentContainer.getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					View child = contentContainer.getChildAt(i);
					LinearLayout.LayoutParams chidlLayoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
					chidlLayoutParams.leftMargin = 0;
					chidlLayoutParams.rightMargin = 0;
					child.setLayoutParams(chidlLayoutParams);
				}
			}
			else
			{
				// Otherwise the width is changed only when the device asks for full screen width,
				// and the layout's margins stay as they are.
				if(DeviceUtil.useFullScreenWidth())
				{
					contentContainerLayout.width = DeviceUtil.getScreenWidth();
					contentContainer.setLayoutParams(contentContainerLayout);
				}
			}
		}
	}

	private void setupDescription()
	{
		TextView descriptionView = (TextView) findViewById(R.id.more_description);
		// With no description the view is set to GONE, but its text color is still applied.
		if (morePage.hasDescription())
		{
			descriptionView.setText(morePage.description);
		}
		else
		{
			descriptionView.setVisibility(View.GONE);
		}
		
		ViewUtils.setTextColor(descriptionView, ApplicationInstance.getThemePalette().secondaryAccent);
	}

	private void setupPrePostButtons()
	{
		// Each grid's visibility depends on its own group: 0 for the pre grid and 1 for the post
		// grid.
		ViewUtils.setVisible(preButtons, morePage.hasButtons(0));

		ViewUtils.setVisible(postButtons, morePage.hasButtons(1));

		if (morePage.hasButtons())
		{
			// In a vertical layout with no description, the pre grid gets a bottom margin equal to
			// the grid spacing.
			if (contentContainer != null && contentContainer.getOrientation() == LinearLayout.VERTICAL && !morePage.hasDescription())
			{
				LinearLayout.LayoutParams preButtonsLayoutParams = (LinearLayout.LayoutParams) preButtons.getLayoutParams();
				preButtonsLayoutParams.bottomMargin = preButtonMarginBottomForNoDescription;
				preButtons.setLayoutParams(preButtonsLayoutParams);
			}
			// Single-column mode gives each grid that has items the same fixed width as the
			// content container.
			if (isHorizontalContentLayoutSingleColumn)
			{
				if (morePage.hasButtons(0))
				{
					setButtonGridLayoutWidth(preButtons, horizontalContentLayoutSingleColumnWidth);
				}
				if (morePage.hasButtons(1))
				{
					setButtonGridLayoutWidth(postButtons, horizontalContentLayoutSingleColumnWidth);
				}
			}

			if (preButtons != null)
			{
				// Existing buttons are removed before repopulating, so running this again does not
				// duplicate them.
				preButtons.removeAllViews();
				preButtons.populateButtons(morePage.getButtons(0), true, getActivity());
			}

			if (postButtons != null)
			{
				postButtons.removeAllViews();
				postButtons.populateButtons(morePage.getButtons(1), true, getActivity());
			}
		}
	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.more;
	}

	@Override
	public void initializeContent()
	{
		contentContainer = (LinearLayout) findViewById(R.id.content_container);
		preButtons = (ButtonGridLayout) getView().findViewById(R.id.more_pre_buttons);
		postButtons = (ButtonGridLayout) getView().findViewById(R.id.more_post_buttons);

		// Only a horizontal container can be single column. For example, horizontal with buttons
		// but no description gives true, and a vertical container always gives false.
		isHorizontalContentLayoutSingleColumn = contentContainer.getOrientation() == LinearLayout.HORIZONTAL && (!morePage.hasDescription() || !morePage.hasButtons());

		setupBanner();

		setupContentContainer();

		setupDescription();

		setupPrePostButtons();
		
		setTitle(morePage.title);

		showContent();
	}

}
