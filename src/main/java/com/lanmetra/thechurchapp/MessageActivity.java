/*
 * Shows the static error layout, and nothing is read from the launching intent or the saved state.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;

import com.lanmetra.thechurchapp.ligonier.R;

/*
 * Activity that shows the error layout.
 */
public class MessageActivity extends Activity {

	private static final String TAG = "MessageActivity"; 
	private static final int LAYOUT = R.layout.error;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//View the error layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isFinishing()) {
        	
        }
    }
}
