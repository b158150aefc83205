package com.lanmetra.thechurchapp.handlers.inbox;

import android.os.Bundle;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;

public class InboxActivity extends FragmentHostActivity {

    // region Methods - Private

    private void createInboxHandler() {
        navigationHandler = new InboxHandler();
        HandlerFragment handlerFragment = navigationHandler.getFragment();
        navigationHandler.loadData();
        attachFragment(handlerFragment);
    }

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the inbox handler only when none is set, so an existing navigationHandler is
        // kept.
        if (navigationHandler == null) {
            createInboxHandler();
        }
    }
}
