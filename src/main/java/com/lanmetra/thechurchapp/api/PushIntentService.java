package com.lanmetra.thechurchapp.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.handlers.chat.ChatHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler;
import com.lanmetra.thechurchapp.handlers.notification.NotificationHandler;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.PushRegistration;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class PushIntentService extends FirebaseMessagingService {

	public PushIntentService() {
		Log.d("PushIntentService", "Starting push intent service");
	}

	/**
	 * This is where you receive push notifications so handling logic should go here.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {

		// Extract data included in the Intent
		Intent intent = message.toIntent();
		// Assumes getExtras() is non-null. Pushes with empty extras are ignored entirely.
		@SuppressWarnings("unlikely-arg-type") boolean containsPayload = ! intent.getExtras().isEmpty();
		if(containsPayload) {
			// Check for native Sendbird message
			final String sendbirdPayload = message.getData().get("sendbird");
			// Sendbird pushes return before metrics and collapse-key dedup, so they are never
			// deduplicated here.
			if (sendbirdPayload != null) {
				ReactNativeHandler commandHandler = new ChatHandler();

				// Setup module command, assigning name and pass in "sendbird" in the payload.
				commandHandler.setModuleCommand(new HashMap<String, String>() { { put("name", "handle_notification"); put("sendbird", sendbirdPayload); put("require_login", "true"); } });

				// Create a notification with a notification handler wrapped around the React Native module command to launch.
				NotificationHandler handler = new NotificationHandler();
				handler.body = message.getData().get("message");
				handler.actions = Arrays.asList((ActionHandler)commandHandler);

				// Apply the push title from the Sendbird payload and sync the unread count
				try {
					// getString and getInt throw on missing fields. A missing push_title skips
					// both title and badge, while a missing count keeps the title already set.
					final JSONObject jsonObject = new JSONObject(sendbirdPayload);
					final String pushTitle = jsonObject.getString("push_title");
					if (StringUtils.isNotEmpty(pushTitle)) {
						handler.title = pushTitle;
					}
					final int unreadCount = jsonObject.getInt("unread_message_count");
					AppUtil.saveBadgeAndRefreshMenu(unreadCount);
				} catch (Exception e) {
					Log.d("PushIntentService", "Unable to update badge number");
				}

				// Handle this notification by performing its action, wrapped as a notification handler.
				NavigationHandler.navigate(handler, TheChurchApp.getAppContext());
				return;
			}

			String id = intent.getStringExtra("id");
			// Only the text "true" (any case) gives true; missing or other values give false.
			boolean wasTapped = Boolean.parseBoolean(intent.getStringExtra("silent"));
			String metricsUrl = intent.getStringExtra("metrics_url");
			String subtype = intent.getStringExtra("subtype");

			String actionsStringJson = null;
			if (intent.hasExtra("actions")) {
				actionsStringJson = intent.getStringExtra("actions");
			}
			ActionHandler actionHandler = null;
			try {
				// Missing or unparseable actions leave actionHandler null.
				actionHandler = ActionHandler.CreateHandler(actionsStringJson);
			} catch (Exception ignored) {
			}

			String metricsContext = null;
			if (actionHandler != null) {
				// The metric context is set only when wasTapped is true.
				if (wasTapped) {
					metricsContext = actionHandler.command; // log the action command as the metric context
				}
			}

			if (StringUtils.isNotEmpty(id)) {
				// if an id is present record event
				MetricData event = new MetricData();
				event.type = "notification_event";
				event.subtype = subtype;
				event.action = "received";
				event.context = metricsContext;
				event.id = id;

				boolean metricSent = AsyncDataUploader.getInstance().queueMetric(event, metricsUrl);
				// Queued items are flushed at once only for wasTapped pushes; others wait for a
				// later transmit.
				if (metricSent && wasTapped) {
					AsyncDataUploader.transmitQueuedItems();
				}
			}

			SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
			String latestCollapseKey = prefs.getString("prevPushCollapseKey", null);
			String incomingCollapseKey = intent.getStringExtra("collapse_key");
			// make collapse key unique for each action command
			String finalCollapseKey = incomingCollapseKey;
			if (incomingCollapseKey != null && metricsContext != null) {
				// "news" with command "open" becomes "news_open", so pushes sharing a key but
				// carrying different commands are not dropped.
				finalCollapseKey = String.format("%s_%s", incomingCollapseKey, metricsContext);
			}
			// Compares only against the single previous push. With a metrics context,
			// "do_not_collapse" gains a suffix and loses its exemption.
			boolean isDuplicate = finalCollapseKey != null && finalCollapseKey.equals(latestCollapseKey);
			boolean doNotCollapse = finalCollapseKey != null && finalCollapseKey.equals("do_not_collapse");
			if (isDuplicate && !doNotCollapse) { // receiving a push with the same collapse key is OK when the collapse key is "do_not_collapse"
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			// Stored even when null, so a push without a collapse key resets the comparison.
			editor.putString("prevPushCollapseKey", finalCollapseKey);
			editor.commit();

			if (wasTapped) {
				// Trigger a navigation action directly on the main thread
				if (actionHandler instanceof final NavigationHandler navigationAction) {
				    new Handler(TheChurchApp.getAppContext().getMainLooper()).post(new Runnable() {
				        @Override
				        public void run() {
				        	NavigationHandler.navigate(navigationAction, TheChurchApp.getAppContext());
				        }
				    });
				}
			} else {
				// Create a notification handler that can be presented to the user
				String message1 = intent.getStringExtra("msg");
				// The body falls back from "msg" to "message" to "default".
				if (message1 == null) {
					message1 = intent.getStringExtra("message");
				}
				if (message1 == null) {
					message1 = intent.getStringExtra("default");
				}				
				String title = intent.getStringExtra("title");
				
				NotificationHandler notificationHandler = new NotificationHandler();
				notificationHandler.identifier = id;
				notificationHandler.metricsUrl = metricsUrl;
				notificationHandler.subtype = subtype;
				notificationHandler.title = title;
				notificationHandler.subtitle = intent.getStringExtra("subtitle");
				notificationHandler.body = message1;
				notificationHandler.actions = actionHandler != null ? Arrays.asList(actionHandler) : null;
				
				String url = intent.getStringExtra("attachment_image_url");
				// A URL that fails to parse still attaches an empty ImageSet.
				if (url != null) {
				    ImageSet notificationImages = new ImageSet();
				    URL imageUrl = NetUtil.toUrlOrNull(url);
				    if(imageUrl != null) {
				    	notificationImages.addItem(imageUrl, 256, null);
				    }
				    notificationHandler.images = notificationImages;
				}
				
				NavigationHandler.navigate(notificationHandler, TheChurchApp.getAppContext());
			}
		}
	}
	
	/**
	 * Called with a new push token; registers for push again when already registered.
	 */
    @Override
    public void onNewToken(String pushToken) {
        super.onNewToken(pushToken);
        Log.d("PushIntentService", String.format("%s started", "PushIntentService"));
		// Registers again only when already registered; an unregistered app stays unregistered
		// after a token change.
		if(PushRegistration.isRegistered(ApplicationInstance.getCurrentInstance())) {
			PushRegistration.registerForPush(ApplicationInstance.getCurrentInstance());
		}
    }
}
