/*
 * Shows the details of one app from the data an AppDetailHandler holds: its title, artwork,
 * description, alternative rows, an optional list of other fields, and a Start button that opens
 * the app. onCreateView() applies theme colors and keeps the list view from the inflated layout.
 * initializeContent() then fills each view from appDetail.app and finishes with showContent().
 * Only the handler constructor sets appDetail; the empty constructor leaves it null.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.Field;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsAdapter;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.BetterImageView;

import java.util.List;

/**
 * The app detail fragment
 */
public class AppDetailFragment extends HandlerFragment {
	/**
	 * This flag and the next are passed directly to ImageLoader.load() for the artwork.
	 */
	private static final boolean CACHE_IMAGE = true;
	private static final boolean SCALE_IMAGE  = true;
	/**
	 * The corner rounding applied to the artwork view before its image loads.
	 */
	private static final double CORNER_RADIUS = 15.0;
	private static final String TAG = "AppDetailFragment";
	
	/**
	 * The list view for other fields
	 */
    protected ListView listView;

	/***********
	* LIFECYCLE
	************/
	
	public AppDetailFragment()
	{
	}

	/**
	 * Instantiates a new instance of the AppDetail Fragment to house the given action.
	 * @param action The action to link to this Fragment.
	 */
	@SuppressLint("ValidFragment")
	public AppDetailFragment(AppDetailHandler action)
	{
		super(action);
		// The fragment keeps its own typed reference to the handler so it can read the parsed app
		// data without casting.
		appDetail = action;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base class inflates the layout named by getLayoutResourceId(). The lookups below
		// expect that layout to contain android.R.id.list and the other-fields card.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Configure the background color
		this.setBackgroundColor(ColorUtils.resolve(ApplicationInstance.getThemePalette().primary));
		
		// Save a reference to the ListView
		listView = (ListView)view.findViewById(android.R.id.list);
		
		// Colorize the card
		CardView otherFieldsCard = (CardView)view.findViewById(R.id.otherfields_cardview);
		// The card uses the palette's block color, while the page background uses primary.
		otherFieldsCard.setCardBackgroundColor(ColorUtils.resolve(ApplicationInstance.getThemePalette().block));

		return view;
	}
	
	@Override
	public void initializeContent() {
		// The order matters because setOtherFields() runs after setDescriptionText() and may then
		// hide the description it filled.
		setAppTitle();
        setupPreRenderedImage();
		downloadImage();
        setStartButton();
        setDescriptionText();
        setAlternativeText();
        setOtherFields();
        // Content is shown only after every view has been filled.
        showContent();
	}
	
	@Override
	public int getLayoutResourceId()
	{
		return R.layout.app_detail;
	}

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void updateLoadingView(DisplayOptions displayOptions) {
        // The argument is ignored and the display options always come from the theming instance.
        super.updateLoadingView(ApplicationInstance.getInstanceForTheming().displayOptions);
    }

    /************
	* LOCAL VARIABLES
	*************/
	/** A reference to the action data. */
	private AppDetailHandler appDetail = null;
	
	/** A reference to the ApplicationInstance containing the app detail item. */
	private ApplicationInstance applicationInstance = ApplicationInstance.getCurrentInstance();
	
	
	/************
	* INTERNAL METHODS
	*************/
	
	private void setAppTitle()
	{
		TextView appTitle = (TextView)findViewById(R.id.app_detail_title);
		// Text comes from the parsed content title, not from the handler's own title field.
		appTitle.setText(appDetail.app.title);
		
		// Set this title's color
		ViewUtils.setAccentColor(appTitle, applicationInstance.getThemePalette().primaryAccent);
	}

	private void setCorrectTitle()
	{
		// Fall back to a generic title when none is set
		Activity activity = getActivity();
		// A null or empty handler title falls back to the fixed label "Info".
		if (appDetail.title != null && !appDetail.title.equals(""))
		{
			activity.setTitle(appDetail.title);
		}
		else
		{
			activity.setTitle("Info");
		}
	}
	
	private void setDescriptionText()
	{
		TextView descriptionView = (TextView)findViewById(R.id.app_detail_description);
		descriptionView.setText(appDetail.app.description);
		
		// Set this TextView's color
		ViewUtils.setAccentColor(descriptionView, applicationInstance.getThemePalette().secondaryAccent);
	}
	
	private void setAlternativeText()
	{
		TextView alt1View = (TextView)findViewById(R.id.app_detail_alt1);
		TextView alt2View = (TextView)findViewById(R.id.app_detail_alt2);
		
		// Set the colors
		alt1View.setTextColor(ColorUtils.resolve(applicationInstance.getThemePalette().secondaryAccent));
		alt2View.setTextColor(ColorUtils.resolve(applicationInstance.getThemePalette().secondaryAccent));
		
		// With one row, the row goes in the second slot and the first is cleared. With two or
		// more, only the first two are shown. With none, both views keep their layout text.
		if (appDetail.app.alternativeRows.size() == 1)
		{
			alt1View.setText("");
			alt2View.setText(appDetail.app.alternativeRows.get(0));
		}
		else if (appDetail.app.alternativeRows.size() >= 2)
		{
			alt1View.setText(appDetail.app.alternativeRows.get(0));
			alt2View.setText(appDetail.app.alternativeRows.get(1));
		}
        
	}
	
	private void downloadImage()
	{
		BetterImageView appImageView = (BetterImageView)findViewById(R.id.app_detail_artwork);
		appImageView.setCornerRadius(CORNER_RADIUS);
		ImageLoader.load(appImageView, appDetail.app.imageUrl, SCALE_IMAGE, CACHE_IMAGE);
	}
	
	private void setStartButton()
	{
		Button startButton = (Button)findViewById(R.id.app_detail_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the app with flag 0 keeps the current task, which differs from the
				// new-task flags used by AppHandler.
				launchNetworkApp();
			}
		});
	}
	
	
	private void launchNetworkApp()
	{
		String networkAppKey = appDetail.app.appKey; 
		// The app key comes from the parsed content, not from the handler.
		MainActivity.startApp(networkAppKey, getActivity(), 0);
	}
	
	private void setupPreRenderedImage()
	{
		// Check for a pre-rendered image
		Log.d(TAG, "App Detail Icon Pre-rendered: " + Boolean.toString(appDetail.iconPreRendered));
		
		// A pre-rendered icon already includes its effects, so the shine and shadow overlays are
		// removed when it is true.
		if (appDetail.iconPreRendered)
		{
			// Remove the shine and shadow overlay views
			ImageView appDetailShadowOverlay = (ImageView)findViewById(R.id.app_detail_artwork_shadow);
			ImageView appDetailShineOverlay = (ImageView)findViewById(R.id.app_detail_artwork_shine);
			appDetailShadowOverlay.setVisibility(View.GONE);
			appDetailShineOverlay.setVisibility(View.GONE);
		}
	}

	private void hideDescription()
    {
        findViewById(R.id.app_detail_description).setVisibility(View.GONE);
    }

    private void setOtherFields()  {
		List<Field> fields = appDetail.app.otherFields;
		// A null or empty list hides the list view. Otherwise the list is shown in place of the
		// description.
		if (fields == null || fields.size() == 0) {
			hideOtherFields();
		}
		else {
            hideDescription();
			OtherFieldsAdapter adapter = new OtherFieldsAdapter(getActivity(), appDetail.app.otherFields);
			setListAdapter(adapter);
			// The list is sized to the full height of its rows so that all of them show inside the
			// card without scrolling on their own.
			setListViewHeightBasedOnChildren(getListView());
		}
	}

    private void hideOtherFields()  {
        getListView().setVisibility(View.GONE);
    }

	/**
	 * Sets the adapter for the listView
	 */
	public void setListAdapter(ListAdapter adapter) {
		// Skipped when onCreateView() has not yet stored the list view.
		if(listView != null) listView.setAdapter(adapter);
    }

    private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) return;
		// If the list has not been measured yet, its measured width is 0, so each row is measured
		// against a zero width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++)
			{
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Each row's height is added up, plus one divider between each pair of rows, plus 3
			// pixels. For example, three rows of 100 px with a 2 px divider give 300 + 4 + 3 =
			// 307.
			params.height =totalHeight + listView.getDividerHeight() *
					(adapter.getCount() - 1) + 3;
			listView.setLayoutParams(params);
			listView.requestLayout();

	}
}
