package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetra.util.ObservableList;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Cross-fades through the bitmaps in bitmapCollection every 10 s. The slide show starts once the
 * list holds two images.
 */
public class SlideShowImageView extends RelativeLayout implements Observer {

    private final ObservableList<Bitmap> bitmapCollection;

    // This runnable periodically advances the slide show to the next image
    private Runnable slideRunnable;

    private ImageSwitcher imageSwitcher;
    private ImageView firstImageView;
    private ImageView secondImageView;

    private int currentIndex = 0;
    private boolean isFirstTick = true;
    /**
     * Posts to the looper of the thread that builds the view, normally the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Constructor that creates a new slide show view.
     *
     * @param context The context
     * @param attrs   The attrs
     */
    @SuppressWarnings("UnusedDeclaration")
    public SlideShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create and configure fade-in and fade-out animations for the image switcher
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Each fade lasts 1.1 s, well inside the 10 s interval between slides.
        in.setDuration(1100);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        out.setDuration(1100);
        imageSwitcher = new ImageSwitcher(context);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);

        // Create the observable bitmap collection and add self as observer so we can redraw when collection changes
        this.bitmapCollection = new ObservableList<>();
        this.bitmapCollection.addObserver(this);

        // Create and add our image views
        firstImageView = new ImageView(context);
        firstImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        secondImageView = new ImageView(context);
        secondImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        imageSwitcher.addView(firstImageView, 0, lp);
        imageSwitcher.addView(secondImageView, 1, lp);
        imageSwitcher.setDisplayedChild(0);

        this.addView(imageSwitcher, lp);
    }

    /**
     * Reacts only when the size becomes 1 or 2. Images added later are picked up by
     * showAdjacentSlide, which reads the list at each step.
     */
    private void refreshImages() {
        // In case there is only one image in the collection
        if (bitmapCollection.size() == 1)
            getDisplayedView().setImageBitmap(bitmapCollection.get(0));

        // Once a second image is available
        if (bitmapCollection.size() == 2) {
            getOffScreenView().setImageBitmap(bitmapCollection.get(1));
            // Runs the first tick at once. That tick does not advance; it only schedules the next
            // one 10 s later.
            slideRunnable.run(); // This will start the slide show
        }
    }

    private ImageView getDisplayedView() {
        if (imageSwitcher.getCurrentView() != firstImageView)
            return secondImageView;
        else
            return firstImageView;
    }

    private ImageView getOffScreenView() {
        if (imageSwitcher.getCurrentView() == firstImageView)
            return secondImageView;
        else
            return firstImageView;
    }

    /**
     * Transition to an adjacent slide and setup for the next transition.
     *
     * @param nextSlide If false, transition to the previous slide. If true, transition to the next slide.
     */
    public void showAdjacentSlide(boolean nextSlide) {

        // in case there are not enough images to cycle through
        if (bitmapCollection.size() < 2) {
            currentIndex = 0;
            return;
        }

        // increment or decrement current image index according to value passed in "nextSlide"
        if (nextSlide)
            currentIndex++;
        else
            currentIndex--;

        // adjust bounds
        if (currentIndex < 0)
            currentIndex = bitmapCollection.size() - 1;
        else if (currentIndex >= bitmapCollection.size())
            currentIndex = 0;

        // display new view
        if (imageSwitcher.getCurrentView() == firstImageView) {
            secondImageView.setImageBitmap(bitmapCollection.get(currentIndex));
            imageSwitcher.showNext();
        } else {
            firstImageView.setImageBitmap(bitmapCollection.get(currentIndex));
            imageSwitcher.showPrevious();
        }
    }

    /**
     * Returns the live list. Changes to it notify this view and drive refreshImages.
     */
    public List<Bitmap> getBitmapCollection() {
        return bitmapCollection;
    }

    @Override
    public void update(Observable observable, Object o) {
        refreshImages();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first leaves only one pending tick after a re-attach.
        handler.removeCallbacks(slideRunnable);
        if (bitmapCollection.size() >= 2)
            handler.postDelayed(slideRunnable, 10000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(slideRunnable);
        super.onDetachedFromWindow();
    }

    {

        // An instance initializer runs before the constructor body, so slideRunnable already
        // exists when the observer is registered.
        slideRunnable = new Runnable() {
            public void run() {

                // Skips advancing on the first tick, since the first image is already on screen.
                if (!isFirstTick)
                    showAdjacentSlide(true);

                isFirstTick = false;

                handler.postDelayed(this, 10000);
            }
        };
    }
}
