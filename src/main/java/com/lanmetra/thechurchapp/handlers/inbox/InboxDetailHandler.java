package com.lanmetra.thechurchapp.handlers.inbox;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.detail.DetailHandler;

import java.util.Date;

/**
 * Handler for one inbox item. It adds the item date and opens in InboxActivity.
 */
public class InboxDetailHandler extends DetailHandler {

    // region Members - Public

    @Expose
    public Date date;

    // endregion

    // region Members - Private

    private static final String TAG = "InboxHandler";

    // endregion

    // region Constructor

    public InboxDetailHandler() {
        super();
        type = HandlerType.InboxDetail;
    }

    // endregion

    @Override
    public Class<?> getTargetActivityClass() {
        return InboxActivity.class;
    }

    @Override
    public HandlerFragment getFragment() {
        // The fragment is created lazily and reused until resetFragment clears it.
        if (fragment == null) {
            fragment = new InboxDetailFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }
}
