package com.lanmetra.thechurchapp.handlers.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;

import java.net.URL;
import java.util.List;

/**
 * Shows one inbox message: poster, title icon, text, an optional action button, channel and date.
 * Opening it marks the whole inbox as read.
 */
public class InboxDetailFragment extends HandlerFragment {

    // region Members - Private

    private InboxDetailHandler inboxDetailHandler = null;

    // endregion

    // region Constructors

    public InboxDetailFragment() {

    }

    public InboxDetailFragment(NavigationHandler navigationHandler) {
        super(navigationHandler);
        // The cast expects the handler to be an InboxDetailHandler; any other handler type throws
        // a ClassCastException here.
        this.inboxDetailHandler = (InboxDetailHandler) handler;
    }

    // endregion

    // region Methods - Private

    private void setupDetailButton() {
        // Only the first button of group 0 is used. A null or empty list hides the button instead.
        List<NavigationItem> navigationItems = inboxDetailHandler.getButtons(0);
        NavigationItem button = navigationItems != null && !navigationItems.isEmpty() ? navigationItems.get(0) : null;

        Button detailButton = (Button) findViewById(R.id.inbox_detail_button);

        if (button != null) {
            detailButton.setText(button.getName());

            final NavigationItem btn = button;
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHandler.navigateOrShowError(btn.getNavigationHandler(), getActivity());
                }
            });
        } else {
            detailButton.setVisibility(View.GONE);
        }
    }

    private void setupPosterImage() {
        if (inboxDetailHandler.images == null) return;

        // The margin applies to both sides. For example, a 1080px-wide screen with a 48px margin
        // gives a width of 1080 - 96 = 984px and a height of 553px.
        int horizontalMargin = (int) (getResources().getDimension(R.dimen.inbox_detail_poster_margin_horizontal) * 2);
        int width = DeviceUtil.getDisplayMetrics().widthPixels - horizontalMargin;
        // 16:9 aspect ratio
        int height = (int) (width * 0.5625f);
        // The spec is picked by width alone. When no spec is returned, the poster layout is left
        // untouched.
        ImageSet.ImageSpec imageSpec = inboxDetailHandler.images.getOptimalImageSpec(width, 0, null);

        if (imageSpec == null) return;
        ViewGroup imageContainer = (ViewGroup) findViewById(R.id.inbox_detail_poster_container);
        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        // The container takes the 16:9 height while the content takes the reduced width, so the
        // poster keeps that ratio on any screen width.
        layoutParams.height = height;
        imageContainer.setLayoutParams(layoutParams);

        ViewGroup imageContent = (ViewGroup) findViewById(R.id.inbox_detail_poster_content);
        ViewGroup.LayoutParams contentLayoutParams = imageContent.getLayoutParams();
        contentLayoutParams.width = width;
        imageContent.setLayoutParams(contentLayoutParams);

        // The logo is shown at the same poster size as the image.
        LogoLoader.showLogo(GlideProvider.withFragment(this), contentRootView, width, height);

        if (imageSpec.url != null) {
            GlideImageLoader.load(imageSpec.url.toString(), GlideProvider.withFragment(this))
                    .into((ImageView) findViewById(R.id.poster_image));
        }

        // The spec's color fills the container background, independent of whether a URL is
        // present.
        if (imageSpec.color != null) {
            imageContainer.setBackgroundColor(ColorUtils.parseColor(imageSpec.color));
        }
    }

    private void setupTitleImage() {
        ImageView iv = (ImageView) findViewById(R.id.title_icon);

        if (iv != null) {
            int thumbnailSize = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.favorites_icon_size_small);
            // Requests a square image of the small icon size named "title". The icon is hidden
            // when no URL results.
            URL url = inboxDetailHandler.images != null ? inboxDetailHandler.images.getOptimalUrl(thumbnailSize, thumbnailSize, "title") : null;
            String urlString = url != null ? url.toString() : null;
            if (urlString != null) {
                GlideImageLoader.load(urlString, GlideProvider.withFragment(this)).into(iv);
            }
            ViewUtils.setVisible(iv, urlString != null);
        }
    }

    // endregion

    @Override
    public int getBackgroundResourceId() {
        return R.color.white;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.inbox_detail;
    }

    @Override
    public void initializeContent() {
        // Without an inflated root view there is nothing to bind.
        if (contentRootView == null) return;

        // Viewing any detail stores now as the read time. Every row dated at or before it then
        // renders as read in the list.
        InboxHandler.saveReadTime();

        setupPosterImage();
        setupTitleImage();

        ViewUtils.setText(contentRootView, R.id.inbox_detail_text, inboxDetailHandler.title, true);

        setupDetailButton();

        ViewUtils.setMultilineText(contentRootView, R.id.inbox_detail_more_information, inboxDetailHandler.description, true);
        ViewUtils.setText(contentRootView, R.id.inbox_detail_channel, inboxDetailHandler.subtitle, true);
        ViewUtils.setText(contentRootView, R.id.inbox_detail_date, FormatUtil.formatDate(inboxDetailHandler.date, true), true);

        showContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setBackgroundResource(getBackgroundResourceId());
        return rootView;
    }
}
