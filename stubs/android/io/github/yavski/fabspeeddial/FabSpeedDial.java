// Stand-in for the FAB Speed Dial library (io.github.yavski.fabspeeddial), written from the app's calls.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A floating action button that, when tapped, opens its menu as a column of labelled mini buttons
 * above it (each row carries its menu item's id); tapping a row closes the column and reports the
 * item to the MenuListener, tapping the main button (or the dial itself) again closes it. The menu comes from the
 * layout attribute app:fabMenu (a menu resource; declared as {@code <attr name="fabMenu"
 * format="reference"/>}).
 */
public class FabSpeedDial extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    /**
     * onPrepareMenu gets a plain Menu in this stub, whereas the library's FabSpeedDial passes it a
     * NavigationMenu.
     */
    public interface MenuListener {
        /** Called before the menu opens; return false to keep it closed. */
        boolean onPrepareMenu(Menu menu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuRes;
    private final LinearLayout itemsView;
    private final FloatingActionButton fab;
    private MenuListener menuListener;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only app:fabMenu is read here. The library's FabSpeedDial also takes layout attributes
        // such as app:fabGravity, app:miniFabBackgroundTint and app:miniFabDrawableTint, which
        // this stub ignores. So the column always opens above the main button, and that button's
        // icon and the white mini buttons are fixed in code.
        menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "fabMenu", 0);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        setClipChildren(false);
        setClipToPadding(false);

        itemsView = new LinearLayout(context);
        itemsView.setOrientation(VERTICAL);
        itemsView.setGravity(Gravity.END);
        itemsView.setVisibility(GONE);
        addView(itemsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fab = new FloatingActionButton(context);
        fab.setImageResource(android.R.drawable.ic_input_add);
        fab.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        fab.setContentDescription("Open menu");
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuOpen) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        };
        fab.setOnClickListener(toggle);
        // A tap on the dial as a whole (its id) works as a tap on the main button.
        setOnClickListener(toggle);
        LayoutParams fabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fabParams.setMargins(dp(16), dp(8), dp(16), dp(16));
        addView(fab, fabParams);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /** The main button. */
    public FloatingActionButton getFab() {
        return fab;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        if (menuOpen) {
            return;
        }
        Menu menu = new MenuBuilder(getContext());
        if (menuRes != 0) {
            new MenuInflater(getContext()).inflate(menuRes, menu);
        }
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) {
            return;
        }
        itemsView.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                itemsView.addView(itemRow(item));
            }
        }
        itemsView.setVisibility(VISIBLE);
        fab.animate().rotation(45f).setDuration(150).start();
        menuOpen = true;
    }

    public void closeMenu() {
        if (!menuOpen) {
            return;
        }
        menuOpen = false;
        itemsView.setVisibility(GONE);
        itemsView.removeAllViews();
        fab.animate().rotation(0f).setDuration(150).start();
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    private View itemRow(final MenuItem item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setId(item.getItemId());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setEnabled(item.isEnabled());
        OnClickListener pick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                if (menuListener != null) {
                    menuListener.onMenuItemSelected(item);
                }
            }
        };
        row.setOnClickListener(pick);

        TextView label = new TextView(getContext());
        label.setText(item.getTitle());
        label.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(Color.WHITE);
        labelBackground.setCornerRadius(dp(4));
        label.setBackground(labelBackground);
        ViewCompat.setElevation(label, dp(2));
        label.setOnClickListener(pick);
        row.addView(label);

        FloatingActionButton mini = new FloatingActionButton(getContext());
        mini.setSize(FloatingActionButton.SIZE_MINI);
        mini.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        if (item.getIcon() != null) {
            mini.setImageDrawable(item.getIcon());
        } else {
            mini.setImageResource(android.R.drawable.ic_menu_edit);
        }
        mini.setContentDescription(item.getTitle());
        mini.setOnClickListener(pick);
        LayoutParams miniParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        miniParams.setMargins(dp(12), dp(6), dp(24), dp(6));
        row.addView(mini, miniParams);
        return row;
    }
}
