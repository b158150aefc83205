/*
 * Shows the notes of a NoteListHandler in a recycler view, with an empty-state view and a floating
 * button that opens the create-note screen. Between onCreate and onDestroy it listens for local
 * "noteEvent" broadcasts. A delete removes the matching row locally, while an update reloads the
 * list behind a sync dialog. Events that arrive while the screen is hidden mark the data as not
 * loaded, so that shouldLoadDataOnResume reloads it later. The one-shot suppressLoadingState flag
 * lets those reloads skip the normal loading view.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideProvider;

public class NoteListFragment extends TableFragment {

    /**
     * Reused across setups, with its rows swapped in, unless the device requires a fresh adapter.
     */
    private NoteListAdapter adapter = null;
    private NoteListHandler noteListHandler = null;
    private ProgressDialog progressDialog = null;
    /**
     * Consumed by the next showLoading call, whatever its value.
     */
    private boolean suppressLoadingState = false;

    /**
     * With this constructor noteListHandler stays null, which several methods guard against.
     */
    public NoteListFragment() {
    }

    public NoteListFragment(NavigationHandler nh) {
        super(nh);
        this.noteListHandler = (NoteListHandler) nh;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.notes;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.notes_row;
    }

    @Override
    protected void setupTableRowAdapter(){
        if(noteListHandler.tableRows != null) {
            if(DeviceUtil.needsAdapterReset(getActivity())){
                adapter = null;
            }
            if (adapter != null) {
                adapter.setItems(noteListHandler.tableRows);
            } else {
                adapter = new NoteListAdapter<>(getActivity(), this, GlideProvider.withFragment(this), getRowLayoutResourceId(), noteListHandler);
            }
            setRecyclerViewAdapter(adapter);
        }
    }

    /**
     * The dialog is created lazily and once; dismissing it is skipped if it is not showing, so
     * this can be called freely.
     */
    private void showSyncDialog(boolean show){
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.notes_syncing));
            progressDialog.setTitle(null);
        }
        if(show){
            progressDialog.show();
        }else{
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The sync dialog is always hidden first. An empty row list shows the empty state instead of
     * the table.
     */
    @Override
    public void initializeContent() {
        showSyncDialog(false);
        if(noteListHandler != null && noteListHandler.tableRows.size() <= 0){
            showEmptyState();
        }else {
            super.initializeContent();
        }
    }

    /**
     * While action mode is active, a tap toggles the row's selection instead of opening the note.
     */
    @Override
    public void onClick(View view) {
        if (adapter.isActionModeActive()) {
            adapter.toggleSelection(view);
        } else {
            super.onClick(view);
        }
    }

    private BroadcastReceiver NOTE_EVENT_RECEIVER = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            NoteEventSender.NoteEventType type = (NoteEventSender.NoteEventType)intent.getSerializableExtra("noteEventType");
            if(type == NoteEventSender.NoteEventType.NONE){
                return;
            }

            NoteHandler note = intent.getParcelableExtra("noteEventNote");
            if(note == null){
                return;
            }
            // While hidden, the data is marked stale so the next resume reloads it, and the
            // loading view is suppressed for that reload.
            if(!isVisible()) {
                suppressLoadingState = true;
                //roll back state
                noteListHandler.dataState = ActionHandler.DataState.NOT_LOADED;
                return;
            }

            // The first row whose note has the same sapId is removed. If none matches, the list is
            // still redrawn.
            if(type == NoteEventSender.NoteEventType.DELETE){
                int rowIndexToRemove = -1;
                for(int i = 0; i < noteListHandler.tableRows.size(); i++){
                    TableRow row = noteListHandler.tableRows.get(i);
                    if(row.getHandler() instanceof NoteHandler){
                        NoteHandler rowNote = (NoteHandler)row.getHandler();
                        if(FormatUtil.stringsEqual(rowNote.sapId, note.sapId)){
                            rowIndexToRemove = i;
                            break;
                        }
                    }
                }

                if(rowIndexToRemove != -1){
                    noteListHandler.tableRows.remove(rowIndexToRemove);
                }
                initializeContent();
            }else if(type == NoteEventSender.NoteEventType.UPDATE){
                noteListHandler.dataState = ActionHandler.DataState.NOT_LOADED;
                suppressLoadingState = true;
                showSyncDialog(true);
                noteListHandler.loadData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than only while visible, which is why
        // onReceive checks isVisible itself.
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(NOTE_EVENT_RECEIVER, new IntentFilter("noteEvent"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(noteListHandler == null){
            return view;
        }

        FloatingActionButton fabCreateNote = view.findViewById(R.id.createNoteButton);
        TableRow initItem = noteListHandler.initItem;
        if(initItem != null){
            fabCreateNote.setContentDescription(initItem.getName());
        }
        fabCreateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noteListHandler.initItem != null){
                    NavigationHandler.navigate(noteListHandler.initItem, getActivity());
                }else{
                    Toast.makeText(getActivity(), R.string.notes_error_unable_to_create, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The tint is applied only when set and when it contrasts with white, so that the white
        // icon stays readable.
        int tintColor = ApplicationInstance.getInstanceForTheming().getTintColor();
        if(tintColor != 0 && ColorUtils.hasContrast(tintColor, Color.WHITE)){
            fabCreateNote.setBackgroundTintList(ColorStateList.valueOf(tintColor));
            fabCreateNote.setColorFilter(Color.WHITE);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(NOTE_EVENT_RECEIVER);
        adapter = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(noteListHandler != null && noteListHandler.hasData() && noteListHandler.removeQueuedDeletions()){
            initializeContent();
        }
    }

    @Override
    protected boolean shouldLoadDataOnResume() {
        if(!super.shouldLoadDataOnResume()) {
            if(noteListHandler == null
                    || noteListHandler.dataState != ActionHandler.DataState.NOT_LOADED
                    || !noteListHandler.isAuthorized()){
                return false;
            }
        }
        return true;
    }

    @Override
    public void showContent() {
        super.showContent();
        ViewUtils.setVisible(findViewById(R.id.emptyStateView), false);
        ViewUtils.setVisible(findViewById(R.id.recycler_view), true);
    }

    /**
     * super.showContent leaves the loading state; the two views are then swapped the opposite way
     * from showContent.
     */
    public void showEmptyState() {
        super.showContent();
        ViewUtils.setVisible(findViewById(R.id.emptyStateView), true);
        ViewUtils.setVisible(findViewById(R.id.recycler_view), false);
    }

    @Override
    public void showLoading() {
        if(!suppressLoadingState) {
            super.showLoading();
        }
        suppressLoadingState = false;
    }

}
