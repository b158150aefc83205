/*
 * Binds rows of an app side menu: each TableRow item gets an icon loaded through ImageLoader, a
 * name, a selection indicator and an optional share button, and position 0 is given its own view
 * type. Colors are resolved once in the constructor from the side-menu palette and the current
 * instance's tint, then reused on every bind. When the header style is ICON, a DrawerHeaderView is
 * built whose body and settings button navigate to the header's first and second items and then
 * close the activity's app menu drawer; any other style inflates a plain header layout.
 */
package com.lanmetra.widgets.appMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.widgets.DrawerHeaderView;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppMenuAdapter<T> extends TableAdapter<T> {

    /**
     * Palette accent used for row icons, row names and the share button tint; -1 until initColors
     * runs in the constructor.
     */
    private int accentColor = -1;
    /**
     * Color of the selected row's indicator strip, chosen in initColors to contrast with the
     * side-menu background.
     */
    private int selectionColor = -1;
    /**
     * Kept because bindShareButton casts it to AppCompatActivity to start the share chooser, so
     * the adapter must be built with an activity context.
     */
    private Context context = null;

    public AppMenuAdapter(Context context, View.OnClickListener buttonClickListener, AppRequestManager glideManager, int selectedRow, List<T> items, Header header) {
        super(context, buttonClickListener, glideManager, selectedRow, items, header);
        this.context = context;
        // Colors are resolved once here, so a later theme change is not seen by this adapter.
        initColors();
    }

    private Intent createShareChooser(SharingData data) {
        // No chooser is built when the row has nothing to share or the device is offline, and
        // bindShareButton then hides the button.
        if ((data == null) || !NetUtil.isConnected()) {
            return null;
        }

        return Intent.createChooser(data.toIntent(), "Share via");
    }

    private void updateRowSelection(View row, boolean isSelected) {
        if (row == null) {
            return;
        }

        View rowIndicator = row.findViewById(R.id.row_selected_indicator);
        if (rowIndicator != null) {
            // Unselected rows get a transparent indicator rather than being skipped, so a reused
            // row view that was selected is cleared.
            int selectionIndicatorColor = isSelected ? this.selectionColor : ContextCompat.getColor(getContext(), R.color.transparent);
            rowIndicator.setBackgroundColor(selectionIndicatorColor);
        }

        View rowAlpha = row.findViewById(R.id.row_alpha);
        // Unselected rows are dimmed to 55% opacity; the selected row is fully opaque.
        ViewUtils.setAlpha(rowAlpha, isSelected ? 1.0f : 0.55f);
    }

    private void bindShareButton(TableRow row, ImageButton button, int placeholderSize) {
        //determine if we need a share button
        SharingData data = row.getSharingData();
        final AppCompatActivity activity = (AppCompatActivity) context;
        final Intent shareChooser = createShareChooser(data);
        if (shareChooser != null) {
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.appmenu_button_share);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(shareChooser);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift between shareable and non-shareable rows.
            button.setVisibility(View.INVISIBLE);
        }

        // The tint is applied in both branches, including to a hidden button.
        ViewUtils.tintImage(button, this.accentColor);
    }

    private void initColors() {
        ColorPalette palette = ApplicationInstance.getSideMenuThemePalette();
        int defaultSideMenuColor = ColorUtils.parseColor(palette.primaryAccent);
        int backgroundColor = ColorUtils.parseColor(palette.primary);
        int listColor = ApplicationInstance.getCurrentInstance().getTintColor();
        int primaryColor = listColor;
        // If the instance tint lacks contrast with the palette's primary background, the selection
        // color falls back to white, and to black when white lacks contrast too; -1 is the int
        // value of opaque white.
        if (!ColorUtils.hasContrast(listColor, backgroundColor)) {
            //fall back to white, or black when white doesn't contrast with the background
            int shelfColor = -1;
            if (!ColorUtils.hasContrast(shelfColor, backgroundColor)) {
                shelfColor = Color.BLACK;
            }

            primaryColor = shelfColor;
        }

        this.accentColor = defaultSideMenuColor;
        this.selectionColor = primaryColor;
    }

    @Override
    protected void bindItemView(int position, View view, T item) {
        // Listener and tag are set before the TableRow check, so every item, including ones that
        // are not TableRows, is clickable and carries itself as the view tag.
        view.setOnClickListener(getOnItemClickListener());
        view.setTag(item);

        if (!(item instanceof TableRow)) {
            return;
        }

        TableRow row = (TableRow) item;
        int placeholderSize = this.context.getResources().getDimensionPixelSize(R.dimen.app_menu_row_indicator_size);
        ImageView indicator = (ImageView) view.findViewById(R.id.row_indicator);
        final ImageButton button = (ImageButton) view.findViewById(R.id.row_secondary_action);

        // The key is requested at the indicator size, and its value also decides below whether the
        // loading spinner is managed.
        String placeholderKey = row.getOptimalKey(placeholderSize, 0, null);

        ImageLoader.loadGlide(imageLoader, indicator, placeholderSize, this.accentColor, placeholderKey);

        // Only the "logo_loader" key toggles the spinner; for other keys the spinner's visibility
        // is left unchanged here.
        if (placeholderKey.equals("logo_loader")) {
            //show the spinner until the app menu is current
            ProgressBar logoLoader = (ProgressBar) view.findViewById(R.id.loading_spinner);
            if (ApplicationInstance.getCurrentInstance().appMenuCurrent) {
                logoLoader.setVisibility(View.INVISIBLE);
                indicator.setVisibility(View.VISIBLE);
            } else {
                logoLoader.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        //set accessibility info
        view.setContentDescription(row.getName());

        //set the row name
        ViewUtils.setText(view, R.id.row_name, row.getName(), false);
        ViewUtils.setTextColor(view, R.id.row_name, this.accentColor);

        // A row is shown as selected when its position equals itemCountHint.
        updateRowSelection(view, (position == this.itemCountHint));

        // Runs last, after the row's image and text are bound.
        bindShareButton(row, button, placeholderSize);
    }

    @Override
    protected boolean headerViewEnabled() {
        return true;
    }

    @Override
    protected View createHeaderView(ViewGroup parent, Header.HeaderStyle style) {
        View headerView;
        // A missing header or any style other than ICON falls through to the plain header layout.
        if (getHeader() != null && getHeader().getStyle() == Header.HeaderStyle.ICON) {
            //create the view
            DrawerHeaderView.Builder bundle = new DrawerHeaderView.Builder(getContext());
            bundle.setHeader(getHeader());
            bundle.setLayoutRes(R.layout.app_menu_icon_header);
            headerView = bundle.build();

            headerView.setContentDescription(TheChurchApp.getAppContext().getResources().getString(R.string.accessibility_profile));
            // Weak references let the click listeners run without holding the header or activity
            // alive; each click checks that both are still present and that the context is a
            // BaseActivity.
            final WeakReference<Header> headerWeakReference = new WeakReference<>(getHeader());
            final WeakReference<Context> contextWeakReference = new WeakReference<>(getContext());
            //wire up the layout w/ values
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Header header = headerWeakReference.get();
                    Context ctx = contextWeakReference.get();
                    if ((header != null) && (ctx instanceof BaseActivity)) {
                        // The header body navigates with item 0, while the settings button below
                        // uses item 1; without a navigation handler the click does nothing.
                        HeaderItem item = (HeaderItem) header.getItem(0);
                        NavigationHandler nh = null;
                        if (item != null) {
                            nh = item.getNavigationHandler();
                        }

                        if (nh != null) {
                            // Navigation happens first, then the activity's drawer is closed if it
                            // has an app menu.
                            nh.setExtraWithRootAppAssociation();
                            nh.navigate(ctx);
                            AppMenuController appMenu = ((BaseActivity) ctx).getAppMenu();
                            if (appMenu != null) {
                                appMenu.closeDrawer();
                            }
                        }
                    }
                }
            });

            // The settings button is optional in the layout; without it only the header body is
            // clickable.
            ImageButton button = ((ImageButton) headerView.findViewById(R.id.settings_button));
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Header header = headerWeakReference.get();
                        Context ctx = contextWeakReference.get();
                        if ((header != null) && (ctx instanceof BaseActivity)) {
                            HeaderItem item = (HeaderItem) header.getItem(1);
                            NavigationHandler nh = null;
                            if (item != null) {
                                nh = item.getNavigationHandler();
                            }

                            if (nh != null) {
                                nh.setExtraWithRootAppAssociation();
                                nh.navigate(ctx);
                                AppMenuController appMenu = ((BaseActivity) ctx).getAppMenu();
                                if (appMenu != null) {
                                    appMenu.closeDrawer();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            headerView = ViewUtils.inflate(R.layout.app_menu_header, null, getContext());
        }

        return headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets view type 1 and every other position type 0, so the first position uses
        // a separate view type from the item rows.
        return (position == 0) ? 1 : 0;
    }
}
