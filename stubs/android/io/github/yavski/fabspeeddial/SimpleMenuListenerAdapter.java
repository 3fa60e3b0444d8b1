// Stand-in for the FAB Speed Dial library (io.github.yavski.fabspeeddial), written from the app's calls.
package io.github.yavski.fabspeeddial;

import android.view.Menu;
import android.view.MenuItem;

/** A {@link FabSpeedDial.MenuListener} that shows the menu as it is and handles no item. */
public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {
    @Override
    public boolean onPrepareMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}
