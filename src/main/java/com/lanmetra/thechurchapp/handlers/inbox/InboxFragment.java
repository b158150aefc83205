package com.lanmetra.thechurchapp.handlers.inbox;

import android.view.View;
import android.widget.Button;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.settings.SettingsHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.glide.GlideProvider;

/**
 * Inbox list with its own error layouts for disabled notifications and an empty inbox.
 */
public class InboxFragment extends TableFragment {

    // region Members - Private

    private InboxRowAdapter adapter = null;
    private InboxHandler inboxHandler = null;

    // endregion

    // region Constructors

    public InboxFragment() {

    }

    public InboxFragment(NavigationHandler navigationHandler) {
        super(navigationHandler);
        this.inboxHandler = (InboxHandler) navigationHandler;
    }

    // endregion

    @Override
    public int getLayoutResourceId() {
        return R.layout.inbox;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.inbox_row;
    }

    @Override
    protected void setupTableRowAdapter() {
        if (inboxHandler.tableRows != null) {
            // Don't reuse the adapter on tablets.
            if (DeviceUtil.isTablet(getActivity())) {
                adapter = null;
            }

            if (adapter != null) {
                adapter.setHeader(inboxHandler.header);
                adapter.setItems(inboxHandler.tableRows);
            } else {
                adapter = new InboxRowAdapter(getActivity(), this, GlideProvider.withFragment(this), getRowLayoutResourceId(), inboxHandler);
            }

            setRecyclerViewAdapter(adapter);
        }
    }

    @Override
    protected int getErrorLayoutResourceId(ActionHandler.LoadError error) {
        switch (error) {
            case DISABLED:
                return R.layout.inbox_error_disabled;
            case EMPTY:
                return R.layout.inbox_error_empty;
        }
        return super.getErrorLayoutResourceId(error);
    }

    @Override
    protected boolean shouldLoadDataOnResume() {
        // Also reloads when the notification setting differs from the one seen at the last load.
        // This lets the disabled error and the list replace each other.
        if (super.shouldLoadDataOnResume()) return true;

        // Did inbox enable status change?
        if (inboxHandler == null) return false;

        boolean enabled = SettingsHandler.notificationsEnabled(null);
        return inboxHandler.inboxEnabled != enabled;
    }

    @Override
    protected boolean updateErrorView(ActionHandler.LoadError error) {
        boolean success = super.updateErrorView(error);
        if (success && error == ActionHandler.LoadError.DISABLED) {
            Button settingsButton = (Button) errorView.findViewById(R.id.edit_settings_button);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHandler navigationHandler = NavigationHandler.CreateHandler("settings", inboxHandler.settingsUrl);
                    navigationHandler.navigate(getActivity());
                }
            });

            // Hidden when there is no handler or no settings URL to open.
            if (inboxHandler == null || inboxHandler.settingsUrl == null) {
                settingsButton.setVisibility(View.GONE);
            }
        }
        return success;
    }

    @Override
    public void initializeContent() {
        // Loads the saved read time before the list binds, so the unread styling uses it.
        if (inboxHandler != null) {
            InboxHandler.loadSavedReadTime();
        }

        super.initializeContent();
    }

    // region Methods - Public

    public void refreshList() {
        // Called after a later page loads. It expects setupTableRowAdapter to have created the
        // adapter already.
        adapter.setHeader(inboxHandler.header);
        adapter.setItems(inboxHandler.tableRows);
    }

    // endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }
}
