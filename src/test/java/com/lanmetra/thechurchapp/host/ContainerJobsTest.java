/*
 * Opens a sub-app by tapping About, Our Ministries and Grace Youth from launch. It then checks
 * that the sub-app runs in SubAppMainActivity with its own bottom tabs and rows, all served by the
 * PlatformServer rule's local server.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lanmetra.thechurchapp.SubAppMainActivity;
import com.lanmetra.thechurchapp.ligonier.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The container app's jobs against the stand-in platform server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {
    @Rule
    public final PlatformServer server = new PlatformServer();

    @Test
    public void anAppRowOpensTheSubAppWithItsOwnSetupTabsAndRows() {
        AppHost host = new AppHost();
        Activity subApp = host.reach(server.url, "About", "Our Ministries", "Grace Youth");
        assertEquals(SubAppMainActivity.class, subApp.getClass());
        Menu tabs = ((BottomNavigationView) subApp.findViewById(R.id.bottom_tabbar)).getMenu();
        List<String> titles = new ArrayList<>();
        // Titles are read in menu order, so the comparison checks both which tabs the sub-app has
        // and their order.
        for (int i = 0; i < tabs.size(); i++) titles.add(tabs.getItem(i).getTitle().toString());
        assertEquals(List.of("Youth", "Youth News"), titles);
        assertTrue(AppHost.texts(subApp).toString(), AppHost.texts(subApp).contains("Wednesday Youth Night"));
    }
}
