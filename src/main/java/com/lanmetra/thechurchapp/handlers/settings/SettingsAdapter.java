/*
 * Binds the SettingsHandler's tableRows to list row views, choosing a layout per row style and
 * optionally placing an icon header first. Text-input rows write each edit back into up to two
 * StringSettings. Rows holding a BooleanSetting get a switch created at bind time. The master
 * switch saves its value, may register the associated app for push, and flips
 * handler.itemsEnabled. It then refreshes the list so the other rows re-dim and change
 * clickability. The handler's row list and itemsEnabled flag are shared state read on every bind.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushRegistration;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.widgets.DrawerHeaderView;
import com.lanmetra.widgets.EditTextIme;

import java.util.List;

public class SettingsAdapter<T> extends BaseArrayAdapter<T> {
  private Context context = null;
  private SettingsHandler handler = null;

  public SettingsAdapter(Context context, View.OnClickListener listener, int itemRowId, SettingsHandler handler) {
    // The header is passed only outside SettingsActivity; inside it getHeader() is null, so no
    // header row is shown.
    super(context, listener, itemRowId, (List<? extends T>) handler.tableRows, !(context instanceof SettingsActivity) ? handler.header : null);

    this.context = context;
    this.handler = handler;
  }

  @Override
  protected boolean headerViewEnabled() {
    // An icon header row appears only when a header exists and its style is ICON.
    return getHeader() != null && getHeader().getStyle() == Header.HeaderStyle.ICON;
  }

  @Override
  public View createItemView(ViewGroup parentView, int layoutResourceId) {
    LayoutInflater li = LayoutInflater.from(getContext());
    return li.inflate(layoutResourceId, parentView, false);
  }

  @Override
  public int getItemViewType(int position) {
    // View types are the value 1 for the header and layout resource ids for every other row. The
    // base class offset converts an adapter position to a row index.
    if (position == 0 && headerViewEnabled()) {
      // enforcing first row to be hero if applicable
      return 1;
    } else {
      SettingsRow row = handler.tableRows.get(position - itemIndexOffset());
      int view = getRowLayoutId(row);

      return view;
    }
  }

  /**
   * A null row is treated as NONE and gets the plain settings_row layout.
   */
  private int getRowLayoutId(SettingsRow row) {
    SettingsRow.RowStyle style = row != null ? row.style : SettingsRow.RowStyle.NONE;

    switch (style) {
      case HEADER:
        return R.layout.settings_row_header;
      case SWITCH:
        return R.layout.settings_toggle_row;
      case TEXT_INPUT:
        return R.layout.settings_text_input;
      case NONE:
      default:
        return R.layout.settings_row;
    }
  }

  @Override
  protected View createHeaderView(ViewGroup parentView, Header.HeaderStyle style) {
    DrawerHeaderView.Builder builder = new DrawerHeaderView.Builder(getContext());
    builder.setTargetViewId(R.id.header_content);
    builder.setHeader(getHeader());
    builder.setLayoutRes(R.layout.settings_icon_header);
    DrawerHeaderView nhv = builder.build();
    return nhv;
  }

  @Override
  protected void bindItemView(final int position, View view, T item) {
    super.bindItemView(position, view, item);

    final SettingsRow row = handler.tableRows.get(position);

    Setting setting = row.setting;

    if (setting != null) {
      // Non-master rows drop to 25% opacity while items are disabled. The master row instead keeps
      // full opacity and gets its own background.
      if (setting.featureType != Setting.FeatureType.MASTER) {
        ViewUtils.setAlpha(view, handler.itemsEnabled ? 1f : 0.25f);
      } else {
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_row_master_background));
      }
    }

    bindRowText(row, view);
    bindThumbnail(row, view);
    setupToggle(row, view);
  }

  private void bindRowText(final SettingsRow row, View view) {
    if (row.setting != null && row.setting.featureType == Setting.FeatureType.MASTER) {
      // The master row's name is replaced with the on/off label matching itemsEnabled on each
      // bind.
      row.setName(context.getResources().getString(handler.itemsEnabled ? R.string.on : R.string.off));
    }

    SettingsRow.RowStyle style = row != null ? row.style : SettingsRow.RowStyle.NONE;

    switch (style) {
      case TEXT_INPUT:
        int[] ids = new int[] { R.id.row_name, R.id.row_alt };
        // Binds at most two string settings, to row_name and row_alt. For example, three settings
        // bind only the first two, and a null or empty list binds none.
        int settingSize = row.settings != null ? row.settings.size() : 0;
        for (int ii = 0, n = Math.min(2, settingSize); ii < n; ii++) {
          final StringSetting stringSetting = (StringSetting) row.settings.get(ii);
          // The text is set before this bind's watcher is added, so loading the stored value does
          // not write it back.
          ViewUtils.setText(view, ids[ii], stringSetting.getStringValue(), false);

          final EditTextIme editText = (EditTextIme) view.findViewById(ids[ii]);
          editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // Done hides the keyboard and clears focus. Returning false leaves the default
              // editor action handling in place.
              if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager in = (InputMethodManager) TheChurchApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                editText.clearFocus();
              }
              return false;
            }
          });
          editText.setOnImeListener(new EditTextIme.OnImeListener() {
            @Override
            public void onImeKeyEvent(int keyCode, KeyEvent event) {
              // Releasing back or pressing enter only clears focus; the value was already updated
              // as the user typed.
              if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // back key released
                editText.clearFocus();
              } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // handle Enter key
                editText.clearFocus();
              }
            }
          });
          editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Each change updates the setting in memory only; nothing is saved here.
              stringSetting.setStringValue(s.toString());
            }
          });
        }
        break;
      default:
        ViewUtils.setText(view, R.id.row_name, row.getName(), true);
        // When sapPropertyKey is non-empty, the secondary text is that application constant;
        // otherwise it is the row's own alternative text.
        ViewUtils.setText(view, R.id.row_alt, StringUtils.isNotEmpty(row.sapPropertyKey) ? ApplicationInstance.getCurrentInstance().getConstant(row.sapPropertyKey) : row.getAlternative(), true);
        break;
    }
  }

  private void bindThumbnail(final SettingsRow row, View view) {
    ImageView thumbView = (ImageView) view.findViewById(R.id.row_thumbnail);

    if (thumbView != null) {
      // The cache key is chosen for the thumbnail's layout width. With no key, the row indicator
      // is hidden instead of loading an image.
      final String filter = row.getOptimalKey(thumbView.getLayoutParams().width, 0, null);

      if (filter != null) {
        thumbView.setImageBitmap(LocalCache.getCachedBitmap(filter, thumbView.getLayoutParams().width));
      } else {
        // disable indicator:
        view.findViewById(R.id.row_indicator).setVisibility(View.GONE);
      }
    }
  }

  private void setupToggle(final SettingsRow row, View view) {
    if (row != null && row.setting instanceof BooleanSetting) {
      ViewGroup controlContainer = (ViewGroup) view.findViewById(R.id.setting_control_container);
      SwitchCompat switchView = null;
      final BooleanSetting booleanSetting = (BooleanSetting) row.setting;

      // SwitchCompat is created with an AppCompat theme wrapper, since it needs AppCompat theme
      // attributes. A new switch is built on every bind.
      Context wrapper = new ContextThemeWrapper(getContext(), R.style.Theme_AppCompat_Light_DarkActionBar);
      switchView = new SwitchCompat(wrapper);

      if (controlContainer != null) {
        controlContainer.addView(switchView);
      }

      switchView.setFocusable(false);
      // This id is what setToggleChecked looks up.
      switchView.setId(R.id.toggle_switch);

      // Non-master switches are clickable only while items are enabled, whereas the master switch
      // stays interactive.
      if (booleanSetting.featureType != Setting.FeatureType.MASTER) {
        switchView.setClickable(handler.itemsEnabled);
        switchView.setFocusable(!handler.itemsEnabled);
      }

      // The checked state is set before the listener is attached, so initializing it does not
      // trigger a save or refresh.
      switchView.setChecked(booleanSetting.getBooleanValue());
      switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // For non-master switches only the in-memory value changes; the master branch below is
          // the only save here.
          booleanSetting.setBooleanValue(isChecked);

          // if the "header master switch toggled", turn on/off all the settings associated with it
          if (booleanSetting.featureType == Setting.FeatureType.MASTER) {
            booleanSetting.saveValue();

            // Push registration happens only when switching on a master that has an appKey, and
            // only if the associated handler exists, is not registered yet and supports push.
            if (isChecked && booleanSetting.appKey != null) {
              AppHandler handler = SettingsAdapter.this.handler.getAssociatedAppHandler();

              if (handler != null && !PushRegistration.isRegistered(handler) && handler.supportsPushNotifications()) {
                PushRegistration.registerForPush(handler);
              }
            }

            // Setting itemsEnabled and then refreshing rebinds every row, so opacity and switch
            // clickability follow the master.
            SettingsAdapter.this.handler.itemsEnabled = isChecked;
            SettingsAdapter.this.notifyDataSetChanged();
          }
        }

      });
    }
  }

  /**
   * Does nothing if the row view has no switch, as with non-boolean rows.
   */
  public void setToggleChecked(View view, boolean checked) {
    SwitchCompat toggleSwitch = (SwitchCompat) view.findViewById(R.id.toggle_switch);
    if (toggleSwitch != null) {
      toggleSwitch.setChecked(checked);
    }
  }
}
