package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.ApplicationInstance;

/**
 * The launcher. Turns its intent (a deep link or shortcut URI, or the "actions" of a push
 * notification) into handlers queued on {@link TheChurchApp#sapHandlerQueue}, then starts the app's
 * main screen for the current app key and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		ActionHandler handler = null;
		if (intent.getData() != null) {
			handler = ActionHandler.createSapActionItem(intent.getData());
		}
		if (handler == null && intent.hasExtra("actions")) {
			handler = ActionHandler.CreateHandler(intent.getStringExtra("actions"));
		}
		if (handler != null) {
			TheChurchApp.sapHandlerQueue.add(handler);
		}

		Class<?> target = ApiManager.getDisabledFlag() ? AppUtilityActivity.class : MainActivity.class;
		Intent main = new Intent(this, target);
		main.putExtra("appKey", ApplicationInstance.getCurrentInstance().getAppKey());
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(main);
		overridePendingTransition(0, 0);
		finish();
	}
}
