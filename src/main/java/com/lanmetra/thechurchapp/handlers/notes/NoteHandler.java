/*
 * Represents one note and syncs the user's edits to the server through the shared
 * AsyncDataUploader queue. parseJson chooses the mode: a note with an update URL is an existing
 * note, and one with only a create URL from a matching action is a new note in "create" mode.
 * uploadEditedData compares the title and markdown before and after an edit, then POSTs a new
 * note, PATCHes only the changed fields, or DELETEs a note left empty. Every queued item reports
 * back to onQueueItemComplete, which broadcasts a NoteEventSender event and reparses the server's
 * "item" so that a newly created note leaves create mode.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.net.Uri;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.StringUtils;

import java.util.Date;
import java.util.List;

public class NoteHandler extends BrowserHandler implements AsyncDataUploader.QueueItem.QueueItemListener {

    private static final String TAG = "NoteHandler";

    public static final String COMMAND_CREATE = "create";
    public static final String CALLBACK_SCHEME = "note";

    private static final String JSON_KEY_SAPID = "sapid";
    private static final String JSON_KEY_UPDATEURL = "updateUrl";

    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_MARKDOWN = "markdown";

    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandler.NavigationHandlerCreator();

    /**
     * Used as the queue id for PATCH and DELETE items, and matched against list rows when a delete
     * event arrives or a deletion is still pending.
     */
    @Expose
    @SerializedName(JSON_KEY_SAPID)
    public String sapId;

    @Expose
    @SerializedName(JSON_KEY_TITLE)
    public String currentTitle;

    @Expose
    @SerializedName(JSON_KEY_MARKDOWN)
    public String currentMarkdown;

    /**
     * Its presence marks a note that already exists on the server; it is the target URL for both
     * PATCH and DELETE.
     */
    @Expose
    @SerializedName(JSON_KEY_UPDATEURL)
    private Uri updateUri;

    @Expose
    public Date createdDate;

    @Expose
    public Date updatedDate;

    @Expose
    protected List<ActionHandler> actions;

    public Uri createUri;


    /**
     * Without a create URL nothing is sent. Null fields become "" so the POST body always carries
     * both fields. A fresh NoteHandler holding only initData, title and markdown is serialized, so
     * no other state of this object reaches the body. Every create shares the queue id TAG.
     */
    private void createItemWithPayload(){
        if(createUri == null){
            return;
        }
        if(currentTitle == null){
            currentTitle = "";
        }
        if(currentMarkdown == null){
            currentMarkdown = "";
        }
        NoteHandler noteToCreate = new NoteHandler();
        noteToCreate.initData = initData;
        noteToCreate.currentTitle = currentTitle;
        noteToCreate.currentMarkdown = currentMarkdown;

        AsyncDataUploader.QueueItem qi = templateQueueItem(noteToCreate);
        qi.method = "POST";
        qi.queueId = TAG;
        qi.url = createUri.toString();
        AsyncDataUploader.getInstance().queueItem(qi);
        AsyncDataUploader.transmitQueuedItems();
    }

    /**
     * Holds the settings common to every request. Passing null gives a request with no body, as
     * deleteItem does. Setting this object as the listener routes completion back to
     * onQueueItemComplete.
     */
    private AsyncDataUploader.QueueItem templateQueueItem(NoteHandler noteToUpdate){
        AsyncDataUploader.QueueItem qi = new AsyncDataUploader.QueueItem();
        qi.authId = authProviderId;
        qi.body = noteToUpdate != null ? noteToUpdate.toJson() : null;
        qi.listener =  this;
        qi.retryable = true;
        return qi;
    }

    /**
     * The body is the sparse "changes" object from uploadEditedData, so only the edited fields are
     * sent. The URL is null when no update URL is known.
     */
    private void updateItemWithPayload(NoteHandler noteToUpdate){
        AsyncDataUploader.QueueItem qi = templateQueueItem(noteToUpdate);
        qi.method = "PATCH";
        qi.queueId = sapId;
        qi.url = updateUri != null ? updateUri.toString() : null;
        AsyncDataUploader.getInstance().queueItem(qi);
        AsyncDataUploader.transmitQueuedItems();
    }

    /**
     * The note actions are offered only for a saved note. In create mode this returns false even
     * if an update URL is set.
     */
    public boolean actionsEnabled(){
        return !COMMAND_CREATE.equals(command) && StringUtils.isUriNotEmpty(updateUri);
    }

    /**
     * This is a no-op for a note that was never saved, since there is no URL to delete.
     */
    public void deleteItem(){
        if(updateUri == null){
            return;
        }
        AsyncDataUploader.QueueItem qi = templateQueueItem(null);
        qi.url = updateUri.toString();
        qi.method = "DELETE";
        qi.queueId = sapId;
        AsyncDataUploader.getInstance().queueItem(qi);
        AsyncDataUploader.transmitQueuedItems();
    }

    @Override
    public HandlerFragment getFragment() {
        if(fragment == null){
            fragment = new NoteFragment(this);
        }
        return fragment;
    }

    /**
     * The event is broadcast first, for every method and even when the response is empty. The
     * response must be a JSON object with an "item" member; any parse failure, including a missing
     * item, returns silently after the broadcast.
     */
    @Override
    public void onQueueItemComplete(AsyncDataUploader.QueueItem qi, byte[] data) {
        new NoteEventSender(this, qi).broadcast();
        if(data != null && data.length > 0){
            try {
                String responseString = new String(data);
                JsonObject json = new JsonParser().parse(responseString).getAsJsonObject();
                JsonElement item = json.get("item");
                String itemJson = item.toString();
                parseJson(itemJson);
            } catch (Exception ignored) {
                return;
            }
            // parseJson sets "create" again when the returned item lacks an update URL but a
            // create URL is still known. Clearing it here ends create mode after any successful
            // response, so a later edit is not POSTed a second time.
            if(COMMAND_CREATE.equals(command)){
                command = null;
            }
            // The title and menu are refreshed only when the screen is showing, so that, for
            // example, the actions enabled by the new update URL appear.
            if(fragment != null && fragment.isVisible()){
                NoteFragment fragment = (NoteFragment)getFragment();
                fragment.updatePageTitle();
                fragment.refreshOptionsMenu();
            }
        }
    }

    @Override
    public void onQueueItemFailed(AsyncDataUploader.QueueItem qi, byte[] data) {
        // Do nothing
    }

    /**
     * The create action is the one whose handler name equals this handler's name and whose command
     * is "create"; if several match, the last one wins. The mode is then chosen: with an update
     * URL the command is cleared, with only a create URL it becomes "create", and with neither the
     * parse is reported as failed.
     */
    @Override
    public boolean parseJson(String json){
        boolean parsed = super.parseJson(json);
        if(parsed){
            if(actions != null){
                for(ActionHandler ah : actions){
                    if(this.getHandlerName().equals(ah.getHandlerName())) {
                        if(COMMAND_CREATE.equals(ah.command)) {
                            createUri = ah.getFeedUri();
                            initData = ah.initData;
                        }
                    }
                }
            }
            if(StringUtils.isUriNotEmpty(updateUri)){
                command = null;
            }else if(StringUtils.isUriNotEmpty(createUri)){
                command = COMMAND_CREATE;
            }else{
                return false;
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return NoteActivity.class;
    }

    /**
     * Example: the note has title "A" and markdown "x", and the json changes the title to "B".
     * Then changes holds only title "B" and a PATCH is queued. A blank new note sends nothing. A
     * blanked existing note is deleted once its screen is gone or finishing; while the screen is
     * still open, the blank fields are PATCHed instead.
     */
    public void uploadEditedData(String json) {
        //Cache the before
        String beforeTitle = this.currentTitle;
        String beforeMarkdown = this.currentMarkdown;

        //Deserialize the after
        this.safeParseJson(json);

        // A fresh object, so that unchanged fields stay null and drop out of the PATCH body.
        NoteHandler changes = new NoteHandler();

        if(!FormatUtil.stringsEqual(beforeTitle, currentTitle)){
            changes.currentTitle = this.currentTitle;
        }
        if(!FormatUtil.stringsEqual(beforeMarkdown, currentMarkdown)){
            changes.currentMarkdown = this.currentMarkdown;
        }

        //Check whether any content is left and whether anything changed
        boolean hasContent = !(LangUtil.isBlank(currentTitle) && LangUtil.isBlank(currentMarkdown));
        boolean updatedContent = changes.currentTitle != null || changes.currentMarkdown != null;


        //Skip the create if none of the fields have values
        if(COMMAND_CREATE.equals(command)){
            if(hasContent){
                createItemWithPayload();
            }
        }else{
            //An emptied note is deleted once its screen is gone or closing
            if(!hasContent){
                if(fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
                    deleteItem();
                    return;
                }
            }
            //Only the edited fields are sent
            if(updatedContent){
                updateItemWithPayload(changes);
            }
        }
    }

    /**
     * A formatting feature and its on/off value, read from editor callbacks; the serialized names
     * map the editor's short codes onto the enum.
     */
    public static class Setting {
        public enum FeatureType {

            @SerializedName("none")
            NONE,

            @SerializedName("em")
            EMPHASIS,

            @SerializedName("strong")
            STRONG,

            @SerializedName("ol")
            ORDERED_LIST,

            @SerializedName("ul")
            UNORDERED_LIST,

            @SerializedName("unknown")
            UNKNOWN,
        }

        @Expose
        @SerializedName("feature")
        public FeatureType featureType;

        @Expose
        public Boolean value;
    }

    public static class CallbackItem{
        @Expose
        public Setting setting;
    }

    /**
     * The editor callback payload: per-item settings plus whether input is active and rich
     * formatting is enabled.
     */
    public static class CallbackContent extends BrowserHandler.CallbackContent {
        @Expose
        @SerializedName("items")
        public List<CallbackItem> callbackItems;

        @Expose
        public Boolean inputActive;

        @Expose
        public Boolean richFormattingEnabled;
    }
}
