/*
 * Fills each menu row for a BibleVersion with the language name as a header and one child row per
 * translation. It marks the translation that matches the currently selected Bible and forwards
 * taps to an optional click handler. Each bind rebuilds the rows: the translation container is
 * emptied, then one row is added per translation in list order.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

public class BibleVersionAdapter extends BibleMenuItemAdapter<BibleVersion> {
  private static final int TRANSLATION_LAYOUT = R.layout.bible_translation_row;

  private BibleMenuItemAdapterClick bibleMenuItemAdapterClick;

  public BibleVersionAdapter(Context context, int rowViewResourceId, List<BibleVersion> items,
      Bible bible) {
    // Without a click handler, tapping a translation does nothing.
    this(context, rowViewResourceId, items, bible, null);
  }

  public BibleVersionAdapter(Context context, int rowViewResourceId, List<BibleVersion> items,
      Bible bible, BibleMenuItemAdapterClick bibleMenuItemAdapterClick) {
    super(context, rowViewResourceId, items, bible);
    this.bibleMenuItemAdapterClick = bibleMenuItemAdapterClick;
  }

  @Override protected void setupReusableView(int position, View reusableView,
      BibleVersion bibleVersion) {
    TextView headerName = (TextView) reusableView.findViewById(R.id.bible_translation_header_name);
    ViewGroup translations = (ViewGroup) reusableView.findViewById(R.id.bible_translation_rows);
    // A reused row still holds the previous version's translation views, so they are cleared
    // before this version's are added.
    translations.removeAllViews();

    headerName.setText(bibleVersion.language.languageName);
    Log.d("BiblerVersionAdapter",
        bibleVersion.language.languageCode + " has " + Integer.toString(bibleVersion.translations.size()) + " versions");

    for (int index = 0; index < bibleVersion.translations.size(); index++) {
      BibleTranslation bibleTranslation = bibleVersion.translations.get(index);
      addTranslationToContainer(translations, bibleTranslation);
    }
  }

  private void addTranslationToContainer(ViewGroup translations, BibleTranslation bibleTranslation) {
    View translation = getReusableTranslationView(translations);

    TextView translationName = (TextView) translation.findViewById(R.id.bible_translation_name);
    translationName.setText(bibleTranslation.versionName);
    translationName.setOnClickListener(getOnClickListener(bibleTranslation));

    ImageView currentIndicator =
        (ImageView) translation.findViewById(R.id.bible_translation_current);
    // Both keys are version code followed by language code, e.g. "abc" and "en" give "abcen", with
    // the second built the same way from the current bible.
    setRowIndicator(currentIndicator, bibleTranslation.versionCode + bibleTranslation.languageCode,
        bible.version + bible.language);
  }

  private View getReusableTranslationView(ViewGroup parent) {
    // Looks for an existing child with the layout's id; when none is found a fresh row is inflated
    // and appended to the container.
    View reusableView = parent.findViewById(TRANSLATION_LAYOUT);

    if (reusableView == null) {
      reusableView = ViewUtil.inflate(TRANSLATION_LAYOUT, null, context);
      parent.addView(reusableView);
    }

    return reusableView;
  }

  private View.OnClickListener getOnClickListener(final BibleTranslation bibleTranslation) {
    final BibleMenuItemAdapterClick clicker = bibleMenuItemAdapterClick;

    return new View.OnClickListener() {
      @Override public void onClick(View view) {
        // clicker is the handler captured when the listener was built; if it is null the tap is
        // ignored.
        if (clicker != null) {
          Log.d("BibleVersionAdapter", "Translation Clicked: " + bibleTranslation.toString());

          clicker.onItemClick(bibleTranslation);
        }
      }
    };
  }
}
