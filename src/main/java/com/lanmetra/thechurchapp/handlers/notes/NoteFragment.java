package com.lanmetra.thechurchapp.handlers.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.widget.Toast;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.JavascriptBridge;
import com.lanmetra.thechurchapp.handlers.browser.BrowserFragment;
import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.FadingTextView;
import com.lanmetra.widgets.RichTextToolbar;
import com.lanmetra.widgets.TCAShareActionProvider;

import in.uncod.android.bypass.Bypass;

public class NoteFragment extends BrowserFragment {

	/**
	 * The base fragment's action handler, cast once; it is null when the no-argument constructor
	 * is used, so the methods here check it before use.
	 */
	private NoteHandler noteHandler = null;
	/**
	 * Set from the latest note callback; while true, scrolling no longer hides the action bar.
	 */
	private boolean inputActive = false;

    private Handler stateSaveHandler = new Handler();
    private Runnable stateSaveRunnable = null;

    /**
     * In milliseconds, as postDelayed takes them.
     */
    private static final int STATE_SAVE_DELAY = 5000;
	
	private static final String RESULT_TYPE_EDITED_DATA = "editedData";
	
	public NoteFragment() {
	}
	
	public NoteFragment(NavigationHandler actionHandler) {
		super(actionHandler);
		noteHandler = (NoteHandler)actionHandler;
	}

	/**
	 * Debounces saves: each call cancels any pending run and reposts, so processEdits runs 5 s
	 * after the last call; calls at 0 s and 3 s give one save at 8 s. The runnable is created once
	 * and reused.
	 */
	private void dispatchStateSaveHandler() {
		// Null after onDestroyView, so callbacks that arrive later schedule nothing.
		if (stateSaveHandler == null) {
			return;
		}

		if (stateSaveRunnable != null) {
			stateSaveHandler.removeCallbacks(stateSaveRunnable);
		}
		else {
			stateSaveRunnable = new Runnable() {
				@Override
				public void run() {
					processEdits();
				}
			};
		}

		stateSaveHandler.postDelayed(stateSaveRunnable, STATE_SAVE_DELAY);
	}

	private SharingData getSharingData() {
		SharingData sharingData = null;
		if (noteHandler != null && (noteHandler.currentTitle != null || noteHandler.currentMarkdown != null)) {
			String markdown = noteHandler.currentMarkdown;
			// A non-blank title becomes a level-one markdown heading before rendering: title Week
			// 1 and markdown Read give # Week 1, then Read on the next line.
			String toSharePlain = !LangUtil.isBlank(noteHandler.currentTitle) ? String.format("# %s\n%s", noteHandler.currentTitle, markdown) : markdown;
			Bypass md = new Bypass(getActivity());
			CharSequence subject = md.markdownToSpannable(toSharePlain);
			// HTML is produced only when Bypass returns a Spanned; otherwise only the plain text
			// is shared.
			String toShareHTML = subject instanceof Spanned ? Html.toHtml(((Spanned) subject)) : null;
			sharingData = new SharingData(subject.toString(), null, toShareHTML);
		}
		return sharingData;
	}
	
	private void handleCallbackWithSetting(NoteHandler.Setting setting) {
		if (setting == null || setting.featureType == NoteHandler.Setting.FeatureType.NONE || setting.value == null) {
			return;
		}

		// Feature types other than the four below leave buttonID at -1 and are ignored.
		int buttonID = -1;
		switch (setting.featureType) {
			case EMPHASIS:
				buttonID = R.id.button_italic;
				break;
			case STRONG:
				buttonID = R.id.button_bold;
				break;
			case ORDERED_LIST:
				buttonID = R.id.button_numberedlist;
				break;
			case UNORDERED_LIST:
				buttonID = R.id.button_bulletedlist;
				break;
		}

		if (buttonID == -1) {
			return;
		}

		RichTextToolbar textToolbar = (RichTextToolbar)findViewById(R.id.richTextToolbar);
		if (textToolbar != null) {
			textToolbar.setButtonChecked(buttonID, setting.value);
		}
	}
	
	private void processEditedData(String data) {
		if (noteHandler == null) {
			return;
		}

		noteHandler.uploadEditedData(data);
	}
	
	private void processEdits() {
		// Builds a self-invoking script that returns JSON with title and markdown keys read from
		// the page's markdownEditor; the result arrives later tagged editedData and reaches
		// processEditedData through the delegate below.
		StringBuilder sb = new StringBuilder();
		sb.append("(function(){ ");
		
		sb.append("var json = { ");
		sb.append(String.format("\"%s\" : markdownEditor.getTitle()", "title"));
		sb.append(", ");
		sb.append(String.format("\"%s\" : markdownEditor.getMarkdown()", "markdown"));
		sb.append(" }; ");
		
		sb.append("return JSON.stringify(json); ");
		sb.append("})()");
		jsManagerCompat.evaluateScript(sb.toString(), RESULT_TYPE_EDITED_DATA);
	}
	
	@Override
	protected void addMenuItems(Menu menu) {
		// Set before super.addMenuItems so the base menu is built with it off.
		castIconEnabled = false;
		super.addMenuItems(menu);
		if (noteHandler == null || !noteHandler.actionsEnabled()) {
			return;
		}

		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.note_actions_overflow, menu);

		MenuItem deleteItem = menu.findItem(R.id.menuitem_delete);
		deleteItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setMessage(R.string.note_delete_confirm)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Deletes the note, confirms with a toast and closes the hosting
								// activity.
								noteHandler.deleteItem();		
								Resources res = getActivity().getResources();
				    			Toast.makeText(getActivity(), res.getString(R.string.notes_delete_one), Toast.LENGTH_SHORT).show();
								getActivity().finish();
							}
						})
						.setNegativeButton(R.string.no, null)
						.create();
				dialog.show();
				return true;
			}
		});

		MenuItem shareItem = menu.findItem(R.id.menuitem_share);
		boolean shareEnabled = false;
		// Share is shown only when sharing data exists and has content; otherwise the item is
		// hidden with no provider attached.
		SharingData sharingData = this.getSharingData();
		if (sharingData != null && sharingData.hasContent()) {
			shareEnabled = true;
		}
		if (shareEnabled) {
			TCAShareActionProvider.setupMenuItem(getActivity(), shareItem, sharingData, null);
		}
		shareItem.setVisible(shareEnabled);
	}
	
	@Override
	protected JavascriptBridge.JavascriptResultListener getJSManagerCompatDelegate() {
		return new JavascriptBridge.JavascriptResultListener() {
			@Override
			public String[] getInterfaceNames() {
				// Only editedData results are listened for and passed on; other types are ignored.
				return new String[] { RESULT_TYPE_EDITED_DATA };
			}
			
			@Override
			public void onResult(String resultValue, String type) {
				if (RESULT_TYPE_EDITED_DATA.equals(type)) {
					processEditedData(resultValue);
				}
			}
		};
	}
	
	@Override
	protected String currentPageTitle() {
		// No title while creating a note, or before the handler has a created date.
		if (noteHandler == null || noteHandler.createdDate == null || "create".equals(noteHandler.command)) {
			return null;
		}
		// Equal created and updated dates mean no edit since creation, which selects the created
		// format; otherwise the edited format is used, and both are filled with the updated date.
		boolean created = noteHandler.createdDate.equals(noteHandler.updatedDate);
		String formatString = TheChurchApp.getAppContext().getResources().getString(created ? R.string.note_title_format_created : R.string.note_title_format_edited);
		return String.format(formatString, FormatUtil.formatDate(noteHandler.updatedDate, !DeviceUtil.isTablet()));
	}
	
	@Override
	protected Class getCallbackClass(Uri urlUri) {
		if (urlUri != null) {
			String scheme = urlUri.getScheme();
			String host = urlUri.getHost();
			if ("note".equals(scheme) && "callback".equals(host)) {
				return NoteHandler.CallbackContent.class;
			}			
		}
		return super.getCallbackClass(urlUri);
	}
	
	@Override
	protected boolean handleCallbackWithContent(BrowserHandler.CallbackContent callback) {
		// Returns the base result when the base did not handle the callback or it is not a note
		// callback; a note callback returns true only if it has at least one item, each of which
		// sets a toolbar button and restarts the save timer.
		boolean handled = super.handleCallbackWithContent(callback);
		if (!handled) {
			return handled;
		}
		
		if (!(callback instanceof NoteHandler.CallbackContent)) {
			return handled;
		}

		NoteHandler.CallbackContent callbackContentNote = ((NoteHandler.CallbackContent)callback);
		ViewUtils.setVisible(findViewById(R.id.richTextToolbar), callbackContentNote.richFormattingEnabled);
		
		inputActive = callbackContentNote.inputActive;
		FragmentHostActivity activity = (FragmentHostActivity)getActivity();
		if (inputActive && activity != null) {
			// Active input forces the action bar back into view, since scrolling will not show it
			// again while inputActive is set.
			if (!activity.getSupportActionBar().isShowing()) {
				activity.setActionBarVisible(true);
			}
		}
		
		if (callbackContentNote.callbackItems != null && callbackContentNote.callbackItems.size() > 0) {
			for (NoteHandler.CallbackItem callbackItemNote : callbackContentNote.callbackItems) {
				handleCallbackWithSetting(callbackItemNote.setting);
			}
			
			dispatchStateSaveHandler();
			return true;
		}
		return false;
	}
	
	@Override
	public void initializeContent() {
		// Set before super.initializeContent so the base class sees it during setup.
		suppressWebViewTitle = true;
		super.initializeContent();

		refreshOptionsMenu();
		
		FadingTextView titleTextView = (FadingTextView)getActivity().findViewById(R.id.actionbar_title);
		if (titleTextView != null) {
			titleTextView.setTextSize(ViewUtils.getDimension(getActivity(), R.dimen.note_title_text_size));
			titleTextView.setGravity(Gravity.CENTER);
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.note;
	}
	
	@Override
	public boolean onBackKeyPressed() {
		return false;
	}

	@Override
	public void onContentScrollVertical(boolean scrollingUp) {
		super.onContentScrollVertical(scrollingUp);
		if (!inputActive) {
			((FragmentHostActivity)getActivity()).setActionBarVisible(scrollingUp);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any pending save and nulls both fields, so dispatchStateSaveHandler does nothing
		// once the view is gone.
		if (stateSaveHandler != null) {
            if(stateSaveRunnable != null) {
                stateSaveHandler.removeCallbacks(stateSaveRunnable);
            }
		}
        stateSaveHandler = null;
        stateSaveRunnable = null;
	}

	@Override
	public void onPause() {
		// Requests a save of the current edits as the fragment pauses; the script result still
		// arrives asynchronously.
		processEdits();
		super.onPause();
	}
	
	@Override
	protected void refreshToolbar() {
		//Do nothing.
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();
		
		RichTextToolbar toolbarRT = (RichTextToolbar)findViewById(R.id.richTextToolbar);
		if (toolbarRT == null) {
			return;
		}
		
		toolbarRT.setDelegate(new RichTextToolbar.ToolbarClickListener() {

			@Override
			public void onButtonClicked(int id) {
				String script = null;
				// Each toolbar button maps to a markdownEditor toggle; the null result type means
				// nothing is passed back, and unknown ids run no script.
				switch (id) {
					case R.id.button_italic:
						script = "markdownEditor.toggleItalic()";
						break;
					case R.id.button_bold:
						script = "markdownEditor.toggleBold()";
						break;
					case R.id.button_numberedlist:
						script = "markdownEditor.toggleNumberedList()";
						break;
					case R.id.button_bulletedlist:
						script = "markdownEditor.toggleBulletedList()";
						break;
				}
				
				if (script != null) {
					jsManagerCompat.evaluateScript(script, null);
				}				
			}
		});
	}
}
