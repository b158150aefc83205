/*
 * Holds the note rows plus the "createItem" row used by the create button. After each parse it
 * hides notes whose DELETE uploads are still queued or in transit, so that deleted notes do not
 * reappear before the server confirms. It then either finishes the table setup and resets the
 * scroll position, or shows the empty state.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteListHandler extends TableHandler {

    @Expose
    @SerializedName("createItem")
    public TableRow initItem;

    @Override
    protected void onParseCompleted() {
        // Pending deletions are removed before the emptiness check, so a list emptied by them
        // shows the empty state.
        if(tableRows != null && tableRows.size() > 0){
            removeQueuedDeletions();
        }
        if(tableRows != null && tableRows.size() > 0) {
            super.onParseCompleted();
            Fragment fragment = getFragment();
            if(fragment instanceof HandlerListFragment && fragment.getView() != null){
                ((HandlerListFragment)fragment).resetScrollPosition();
            }
        }else{
            ((NoteListFragment)this.getFragment()).showEmptyState();
        }
    }

    /**
     * DELETE items are gathered from both the waiting queue and the in-flight transmit map and
     * keyed by queue id, which deleteItem sets to the note's sapId. Rows are scanned backwards so
     * that a removal does not shift rows not yet visited. Rows without a NoteHandler or with an
     * empty id are kept. The method returns true only if a row was removed.
     */
    public boolean removeQueuedDeletions(){
        HashMap<String, AsyncDataUploader.QueueItem> deletions = new HashMap<>();

        List<AsyncDataUploader.QueueItem> queue = AsyncDataUploader.getInstance().getQueue();
        for(AsyncDataUploader.QueueItem qi : queue){
            if("DELETE".equals(qi.method)){
                deletions.put(qi.queueId, qi);
            }
        }
        Map<String, AsyncDataUploader.QueueItem> data = AsyncDataUploader.getInstance().getTransmitData();
        for(AsyncDataUploader.QueueItem qi : data.values()){
            if("DELETE".equals(qi.method)){
                deletions.put(qi.queueId, qi);
            }
        }

        boolean removedItems = false;
        if(deletions.keySet().size() > 0){
            for(int i = tableRows.size() - 1; i >= 0; i--){
                TableRow tr = tableRows.get(i);
                String handlerId = null;
                if(tr.getHandler() instanceof NoteHandler){
                    handlerId = ((NoteHandler)tr.getHandler()).sapId;
                }
                if(StringUtils.isNotEmpty(handlerId) && deletions.get(handlerId) != null){
                    tableRows.remove(i);
                    removedItems = true;
                }
            }
        }
        return removedItems;
    }

    @Override
    public HandlerFragment getFragment() {
        if(fragment == null){
            fragment = new NoteListFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

}
