/*
 * Displays a table handler's rows as a grid in a RecyclerView through a GridCellAdapter. The
 * adapter is updated in place between fills on phones and rebuilt on every fill on tablets. The
 * theme palette and display options come from the handler when it is a TableHandler, otherwise
 * from app-wide ApplicationInstance settings. A layout animation runs only when the grid is filled
 * with no prior adapter and no data refresh in progress.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.glide.GlideProvider;

/**
 * Table fragment that shows its rows as a grid.
 */
public class GridFragment extends TableFragment implements View.OnClickListener {
    public final static String TAG = "GridFragment";

    private GridCellAdapter adapter = null;

    public GridFragment() {
    }

    @SuppressLint("ValidFragment")
    public GridFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public String getBackgroundColorHex() {
        ColorPalette palette = getThemePalette();
        return palette != null ? palette.primary : null;
    }

    @Override
    public int getBackgroundResourceId() {
        return -1;
    }

    /**
     * Uses the handler's own palette for a TableHandler and the app theme palette otherwise, so
     * the background color can be null if either returns null.
     */
    private ColorPalette getThemePalette() {
        final ColorPalette palette;
        if (handler instanceof TableHandler) {
            palette = ((TableHandler) handler).getThemePalette();
        } else {
            palette = ApplicationInstance.getThemePalette();
        }

        return palette;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.table_grid;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.grid_item_container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, a later setupTableRowAdapter call would build a new adapter.
        adapter = null;
    }

    @Override
    public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        // Does nothing while the RecyclerView has not been created.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void setupTableRowAdapter() {
        TableHandler handler = (TableHandler) this.handler;
        // Nothing is built or animated until the handler has rows.
        if (handler.tableRows == null) {
            return;
        }

        // adapterExists is false only on a first fill: no adapter yet and no refresh in progress.
        // It is computed before the tablet reset below, so a tablet re-fill still counts as
        // existing and skips the animation.
        boolean adapterExists = (adapter == null && !isDataRefreshing()) ? false : true;

        // Always create a new adapter on tablets
        if (DeviceUtil.isTablet(getActivity())){
            adapter = null;
        }

        // The reuse path updates header, rows and display options in place, passing false as
        // setItems' second argument.
        if (adapter != null) {
            adapter.setHeader(handler.header);
            adapter.setItems(handler.tableRows, false);
            adapter.applyOptions(handler.displayOptions, getRecyclerView());
        } else {
            adapter = new GridCellAdapter(getActivity(), getRecyclerView(), this, handler.displayOptions, GlideProvider.withFragment(this), handler.tableRows, handler.header);
        }

        // Example: on a first load on a phone, adapter is null and isDataRefreshing is false, so
        // adapterExists is false and the animation is scheduled. A later refresh reuses the
        // adapter and skips the animation.
        if (!adapterExists) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.recyclerview_list_layout);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.scheduleLayoutAnimation();
        }

        setRecyclerViewAdapter(adapter);
    }

    @Override
    protected void updateLoadingView(DisplayOptions defaultDisplayOptions) {
        // The passed default is always replaced: by the handler's display options for a
        // TableHandler, otherwise by the theming instance's options.
        DisplayOptions displayOptions = defaultDisplayOptions;
        if (this.handler instanceof TableHandler) {
            displayOptions = ((TableHandler) this.handler).displayOptions;
        } else {
            displayOptions = ApplicationInstance.getInstanceForTheming().displayOptions;
        }

        super.updateLoadingView(displayOptions);
    }
}
