/*
 * Shows a row of share buttons for Facebook, Twitter, email and buy, and sends the content of a
 * Sharing object to the matching target when one is tapped. setSharing must run before any tap,
 * because every handler reads the sharing fields. It also hides each button whose text or URL is
 * null or empty. A Facebook tap checks the shared session first; if the session is not valid, this
 * view registers as an OAuth listener and opens the login dialog, and posting continues in
 * onOAuthSucceed.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.lanmetra.facebook.FacebookLoginDialogListener;
import com.lanmetra.facebook.FacebookOAuthListener;
import com.lanmetra.facebook.FacebookPostActivity;
import com.lanmetra.facebook.FacebookSession;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ViewUtil;

public class SharingView extends LinearLayout implements FacebookOAuthListener 
{
	private static final String TAG = "SharingView";
	private static final int LAYOUT = R.layout.sharing; 
	
	public static final int MEDIA_STYLE = 0;
	public static final int EVENT_STYLE = 1;
	private static final String FACEBOOK_FEED_POST = "feed";
	
	public SharingView(final Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// The context must be an Activity, because the handlers start activities and the login
		// dialog from it; any other context fails this cast.
		activity = (Activity)context;
				
		layout = ViewUtil.inflate(LAYOUT, this, activity);
		
		ImageButton facebook = ((ImageButton)layout.findViewById(R.id.facebook));
		ImageButton twitter = ((ImageButton)layout.findViewById(R.id.twitter));
		ImageButton email = ((ImageButton)layout.findViewById(R.id.email));
		ImageButton buy = ((ImageButton)layout.findViewById(R.id.buy));
		
		// Each listener only forwards to a protected handler, so a subclass can override what a
		// single button does.
		facebook.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				facebookPressed();
			}
		});
		
		twitter.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				twitterPressed();
			}
		});
		
		email.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				emailPressed();
			}
		});
		
		buy.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				buyPressed();
			}
		});
	}

	@Override	
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Disabling a LinearLayout does not disable its children, so each of the four buttons is
		// set to the same state here.
		ImageButton facebook = ((ImageButton)layout.findViewById(R.id.facebook));
		ImageButton twitter = ((ImageButton)layout.findViewById(R.id.twitter));
		ImageButton email = ((ImageButton)layout.findViewById(R.id.email));
		ImageButton buy = ((ImageButton)layout.findViewById(R.id.buy));
		
		facebook.setEnabled(enabled);
		twitter.setEnabled(enabled);
		email.setEnabled(enabled);
		buy.setEnabled(enabled);
	}
	
	public Sharing getSharing()
	{
		return sharing;
	}

	public void setSharing(Sharing shareInfo)
	{
		this.sharing = shareInfo;
		
		// Each setup call reads a field of shareInfo, so a non-null object is expected.
		setupBuyButton();
		setupEmailButton();
		setupFacebookButton();
		setupTwitterButton();
	}
	
	public int getStyle()
	{
		return this.style;
	}

	public void setStyle(int style)
	{
		this.style = style;
		
		if (layout != null)
		{
			ImageView twitter = ((ImageView)layout.findViewById(R.id.twitter));
			ImageView facebook = ((ImageView)layout.findViewById(R.id.facebook));
			ImageView email = ((ImageView)layout.findViewById(R.id.email));
			
			// EVENT_STYLE picks the event images; MEDIA_STYLE and any other value fall through to
			// the default set. The buy button keeps its image in both cases.
			switch (this.style)
			{
				case EVENT_STYLE:
					twitter.setImageResource(R.drawable.button_twitter_events);
					facebook.setImageResource(R.drawable.button_facebook_events);			
					email.setImageResource(R.drawable.button_email_events);
					break;
					
				default:
					twitter.setImageResource(R.drawable.button_twitter);
					facebook.setImageResource(R.drawable.button_facebook);			
					email.setImageResource(R.drawable.button_email);
					break;
			}
			
			// Asks for a redraw so the new images show at once.
			invalidate();
		}
	}
	
	public void onOAuthSucceed() 
	{
		FacebookSession.getInstance().removeOAuthListener(this);
		// Runs directly from facebookPressed when the session is already valid. The Facebook text
		// is passed to the post screen under the "post" key.
		Intent intent = new Intent(activity, FacebookPostActivity.class);
		intent.putExtra("post", sharing.facebookPost);
		activity.startActivity(intent);
	}
	
	public void onOAuthFail(String faultString) 
	{
		// The listener is dropped on failure as well, so the next tap registers it again; the
		// failure itself is only logged.
		FacebookSession.getInstance().removeOAuthListener(this);
		Log.d(TAG, "Facebook authentication failed: " + faultString);
	}
	
	//**************************************
    // Event Handlers
    //**************************************
	protected void facebookPressed()
	{
		boolean isFacebookSessionValid = getFacebook().isSessionValid();
		
		// An invalid session routes through the login dialog, and the post screen opens only after
		// sign-in succeeds.
		if (!isFacebookSessionValid)
		{
			getAuthorizationToShareOnFacebook();
		}
		else
		{
			onOAuthSucceed();
		}
	}
	
	protected void twitterPressed()
	{
		String tinyUrl = "";
		
		String post = sharing.twitterPost + " " + tinyUrl;
		
		Intent intent = new Intent(activity, com.lanmetra.thechurchapp.TwitterLoginActivity.class);
		// The joined text is trimmed and passed to the Twitter screen under the "status" key.
		intent.putExtra("status", post.trim());	
		activity.startActivity(intent);
	}

	protected void emailPressed()
	{
		AppUtil.shareEmail(activity, sharing.emailSubject, sharing.emailBody);
	}
	
	protected void buyPressed()
	{
		// The buy URL is opened through a navigation handler of type "internalBrowser".
		NavigationHandler buyHandler = new NavigationHandler("internalBrowser", sharing.buyUrl);
		NavigationHandler.loadHandler(TAG, buyHandler, activity);
	}
	
	//**************************************
    // View Methods
    //**************************************
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
	}
	
	protected void onMeasure(int widthSpec, int heightSpec) 
	{
		super.onMeasure(widthSpec, heightSpec);
	}

	//**************************************
    // Helper Methods
    //**************************************	
	private void getAuthorizationToShareOnFacebook() 
	{
		Log.d(TAG, "Showing facebook login dialog.");
		// Only the publish_stream permission is requested, and FORCE_DIALOG_AUTH makes the SDK use
		// its dialog login.
		String[] permissions = {"publish_stream"};
		// this view hears only the sign-in that it asks for, so the session holds no view for good
		FacebookSession.getInstance().addOAuthListener(this);
		getFacebook().authorize(activity, permissions, Facebook.FORCE_DIALOG_AUTH, new FacebookLoginDialogListener());
	}
	
	private Facebook getFacebook() 
	{
		return FacebookSession.getInstance().getFacebook();
	}
	
	private void setButtonVisibility(int buttonId, Object propValue)
	{
		// A button shows only when sharing and the value are both non-null and the value's text is
		// not empty. For example, buyUrl "" gives GONE, and any non-empty URL gives VISIBLE.
		int state = sharing != null && propValue != null && !propValue.toString().equals("") ? View.VISIBLE : View.GONE;
		ImageButton button = (ImageButton)layout.findViewById(buttonId);
		button.setVisibility(state);
	}
	
	private void setupBuyButton()
	{
		setButtonVisibility(R.id.buy, sharing.buyUrl);
	}

	private void setupEmailButton()
	{
		// Email visibility depends on the subject alone, so a subject with an empty body still
		// shows the button.
		setButtonVisibility(R.id.email, sharing.emailSubject);
	}
	
	private void setupFacebookButton()
	{
		setButtonVisibility(R.id.facebook, sharing.facebookPost);
	}
	
	private void setupTwitterButton()
	{
		setButtonVisibility(R.id.twitter, sharing.twitterPost);
	}
	
	//**************************************
    // Member Vars
    //**************************************
	private Activity activity;
	private Sharing sharing;
	/**
	 * Holds the inflated view, and every button lookup in this class goes through it.
	 */
	private View layout;
	/**
	 * Holds 0, the value of MEDIA_STYLE, until setStyle runs.
	 */
	private int style;
}
