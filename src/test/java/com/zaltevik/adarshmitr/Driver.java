package com.zaltevik.adarshmitr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: starts activities the app asks for (a small back stack
 * with results), idles the main looper while the network answers, and finds, taps and fills views by id name.
 * Intents no app activity answers (picker, crop, share, browser) are kept as pending host requests.
 */
public class Driver {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Entry requester;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry requester, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    /** An intent for the host (system picker, crop, share, browser) that no app activity answers. */
    public static final class HostRequest {
        public final Intent intent;
        final Entry requester;
        final int requestCode;

        HostRequest(Intent intent, Entry requester, int requestCode) {
            this.intent = intent;
            this.requester = requester;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    public final List<HostRequest> hostRequests = new ArrayList<>();
    private int toastsSeen;

    public Activity start(Intent intent) {
        launch(intent, null, -1);
        settle();
        return current();
    }

    public Activity startLauncher() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) list.add(e.activity);
        return list;
    }

    /** Runs what is due on the main looper, starts the activities asked for and closes the finished ones. */
    public void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // also what a screen starts while it starts (a splash that hands on at once and finishes)
            for (int j = 0; j < 10 && followStarts(); j++) changed = true;
            changed |= removeFinished();
            if (!changed) return;
        }
    }

    /** Lets time pass (the app's timers and the network), in small real and virtual steps, at least millis of each. */
    public void waitFor(long millis) {
        long last = System.currentTimeMillis();
        long end = last + millis;
        long now;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // the app's clock keeps pace with the real one, however long each step takes on a busy machine
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(20, Math.min(now - last, end - last)), TimeUnit.MILLISECONDS);
            last = now;
            if (current() != null) computeScroll(current().getWindow().getDecorView());
            settle();
        } while (now < end);
    }

    /** What a drawing pass does for views that slide (a drawer opening or closing): no drawing happens here. */
    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) computeScroll(g.getChildAt(i));
        }
    }

    /** Lets time pass until the condition holds (the network answered), or fails after the timeout. */
    public void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            waitFor(50);
        }
    }

    private boolean followStarts() {
        Activity top = current();
        if (top == null) return false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top).getNextStartedActivityForResult()) != null) started.add(next);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the same starts, kept in a second list
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started) {
            Entry requester = null;
            for (Entry e : stack) if (!e.activity.isFinishing()) requester = e;
            launch(s.intent, requester, s.requestCode);
        }
        return !started.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Entry requester, int requestCode) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String className = null;
        if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
            className = intent.getComponent().getClassName();
        } else if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                className = info.activityInfo.name;
            }
        }
        if (className == null) {
            hostRequests.add(new HostRequest(intent, requester, requestCode));
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) e.activity.finish();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = 0; i < stack.size(); i++) if (stack.get(i).activity.getClass() == cls) found = i;
            if (found >= 0) for (int i = found; i < stack.size(); i++) stack.get(i).activity.finish();
        }
        Activity below = current();
        if (below != null && !below.isFinishing()) {
            for (Entry e : stack) {
                if (e.activity == below) {
                    try {
                        e.controller.pause().stop();
                    } catch (RuntimeException ignored) {
                        // an activity that cannot stop stays as it is
                    }
                }
            }
        }
        // a phone its user touches is in touch mode: buttons and list rows take no focus
        ReflectionHelpers.callInstanceMethod(ShadowInstrumentation.getInstrumentation(), "setInTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Entry entry = new Entry(controller, requester, requestCode);
        stack.add(entry);
        controller.setup();
    }

    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity.isFinishing() && !e.activity.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            try {
                if (!e.activity.isDestroyed()) e.controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already torn down
            }
            if (wasTop && !stack.isEmpty()) {
                Entry top = stack.get(stack.size() - 1);
                if (top.activity.isFinishing()) continue;
                if (e.requester == top && e.requestCode >= 0) {
                    ShadowActivity finished = shadowOf(e.activity);
                    shadowOf(top.activity).callOnActivityResult(e.requestCode, finished.getResultCode(),
                            finished.getResultIntent());
                }
                try {
                    top.controller.restart().resume();
                } catch (RuntimeException ignored) {
                    // an activity that was never stopped just goes on
                }
            }
        }
        return changed;
    }

    /** Answers the latest host request (picker or crop) with a file, or cancels it when file is null. */
    public void answer(File file) throws Exception {
        if (hostRequests.isEmpty()) throw new IllegalStateException("no pending picker or crop request");
        HostRequest r = hostRequests.remove(hostRequests.size() - 1);
        if (r.requester == null || r.requestCode < 0) return;
        Intent data = null;
        int result = Activity.RESULT_CANCELED;
        if (file != null) {
            result = Activity.RESULT_OK;
            data = new Intent();
            Uri output = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null && "file".equals(output.getScheme())) {
                File target = new File(output.getPath());
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                data.setData(output);
            } else if (output != null) {
                try (InputStream in = Files.newInputStream(file.toPath());
                     OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                data.setData(output);
            } else {
                data.setData(Uri.fromFile(file));
            }
            if (r.intent.getBooleanExtra("return-data", false)) {
                data.putExtra("data", BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        shadowOf(r.requester.activity).callOnActivityResult(r.requestCode, result, data);
        settle();
    }

    /** The dialogs now showing over the foreground activity (not those of an activity below it), the top one last. */
    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = ownerOf(d.getContext());
            if (d.isShowing() && (owner == null || owner == current())) list.add(d);
        }
        return list;
    }

    private static Activity ownerOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The roots to search, the topmost first: a showing popup, the dialogs, then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(popup.getContentView());
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) roots.add(dialogs.get(i).getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    public int id(String name) {
        Activity a = current();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", pkg);
        if (id == 0) id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
        if (id == 0 && a != null) id = a.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    /**
     * The n-th shown view with that id name, searching the topmost window first; views on the pages a ViewPager
     * keeps beside the one on screen come after those on screen.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String name, int n) {
        int id = id(name);
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            List<View> offScreen = new ArrayList<>();
            collect(root, id, found, offScreen);
            found.addAll(offScreen);
            if (found.size() > n) return (T) found.get(n);
        }
        // A platform view (a dialog's button2) whose name the app uses too
        int platform = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
        if (platform != 0 && platform != id) {
            found.clear();
            for (View root : roots()) {
                collect(root, platform, found, found);
                if (found.size() > n) return (T) found.get(n);
            }
        }
        throw new IllegalArgumentException("no shown view " + name + (n > 0 ? " #" + n : ""));
    }

    public <T extends View> T find(String name) {
        return find(name, 0);
    }

    public boolean isShown(String name) {
        return isShown(name, 0);
    }

    /** Whether an n-th shown view with that id name exists. */
    public boolean isShown(String name, int n) {
        try {
            find(name, n);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A page of a ViewPager other than the one on screen (the pager keeps its neighbours laid out). */
    private static boolean offPage(View v) {
        if (!(v.getParent() instanceof ViewPager)) return false;
        ViewPager pager = (ViewPager) v.getParent();
        int left = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        return v.getRight() <= left || v.getLeft() >= left + pager.getWidth();
    }

    private static void collect(View v, int id, List<View> out, List<View> offScreen) {
        if (!v.isShown()) return;
        if (offPage(v)) out = offScreen;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out, offScreen);
        }
    }

    public void tap(String name, int n) {
        View v = find(name, n);
        if (!v.isEnabled()) throw new IllegalStateException(name + " is disabled");
        if (v instanceof Toolbar) {
            // a toolbar's tap goes to its navigation button (drawer or up)
            ViewGroup bar = (ViewGroup) v;
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton) v = bar.getChildAt(i);
            }
        }
        if (touch(v)) {
            settle();
            return;
        }
        View target = v;
        while (target != null && !target.hasOnClickListeners() && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        (target == null ? v : target).performClick();
        settle();
    }

    /** A finger's press and lift for the view's own touch listener, if it has one; true when it took them. */
    private static boolean touch(View v) {
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        View.OnTouchListener listener = info == null ? null : ReflectionHelpers.<View.OnTouchListener>getField(info, "mOnTouchListener");
        if (listener == null || !v.isEnabled()) return false;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 1, 1, 0);
        boolean taken = listener.onTouch(v, down);
        taken |= listener.onTouch(v, up);
        down.recycle();
        up.recycle();
        return taken;
    }

    /**
     * Scrolls the named list or scroll view by dy pixels (down when positive), as a finger's drag would, and tells
     * the window's scroll listeners as its next frame would (Robolectric draws no frames).
     */
    public void scrollBy(String name, int dy) {
        View v = find(name);
        int before = v.getScrollY();
        v.scrollBy(0, dy);
        if (v.getScrollY() != before) ReflectionHelpers.callInstanceMethod(v.getViewTreeObserver(), "dispatchOnScrollChanged");
        settle();
    }

    public void tap(String name) {
        tap(name, 0);
    }

    /**
     * Drags a finger over the named view: "up" moves the finger up (a list scrolls on), "down" moves it down
     * (at the top of a list: pull to refresh).
     */
    public void swipe(String name, boolean up) {
        View v = find(name);
        float x = v.getWidth() / 2f;
        float from = v.getHeight() * (up ? 0.85f : 0.15f);
        float to = v.getHeight() * (up ? 0.15f : 0.85f);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x,
                    from + (to - from) * i / 10, 0));
        }
        // The finger rests before it lifts, so a list moves by the drag alone and does not fling on.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, x, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 310, MotionEvent.ACTION_UP, x, to, 0));
        playFrames(40);
    }

    /**
     * Draws the screen frame by frame (16 ms of looper time each), as a device does while something moves:
     * animations that advance only when drawn (the pull-to-refresh spinner) run to their end.
     */
    private void playFrames(int frames) {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (int i = 0; i < frames; i++) {
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Opens the activity's navigation drawer, as a swipe from the screen's edge would. */
    public void drawer() {
        DrawerLayout layout = null;
        for (View root : roots()) {
            layout = drawerLayout(root);
            if (layout != null) break;
        }
        if (layout == null) throw new IllegalArgumentException("no drawer shown");
        layout.openDrawer(GravityCompat.START, false);
        settle();
    }

    private static DrawerLayout drawerLayout(View v) {
        if (v instanceof DrawerLayout) return (DrawerLayout) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                DrawerLayout d = drawerLayout(g.getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }

    /** Types into an EditText, or into the first EditText inside the named view. */
    public void type(String name, String text) {
        type(name, 0, text);
    }

    /** Types into the n-th shown view with that id name (or the first EditText inside it). */
    public void type(String name, int n, String text) {
        EditText e = editText(find(name, n));
        e.requestFocus();
        e.setText(text);
        settle();
    }

    /** Presses the keyboard's action key (search, done, go) in the named field. */
    public void enter(String name) {
        EditText e = editText(find(name));
        int action = e.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        e.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = editText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** The phone's mobile data (LTE) goes off or comes back, as the system announces it. */
    public void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        setMobileData(app, on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * The phone's one network, mobile data on LTE, on or off. The phone starts on it too (AppTestRunner): Picasso
     * sizes its thread pool by the network (3 threads for LTE and for none, 1 for Robolectric's default EDGE), and
     * this JVM refuses to raise the pool above its current maximum, which kills Picasso's dispatcher.
     */
    @SuppressWarnings("deprecation")
    static void setMobileData(Context app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Selects the spinner item whose text is the given one (or contains it), or the given position. */
    public void pick(String name, String item) {
        View found = find(name);
        if (found instanceof TabLayout) {
            pickTab((TabLayout) found, item);
            return;
        }
        AdapterView<?> s = (AdapterView<?>) found;
        Adapter adapter = s.getAdapter();
        int pos = -1;
        for (int i = 0; i < adapter.getCount() && pos < 0; i++) {
            if (String.valueOf(adapter.getItem(i)).equals(item)) pos = i;
        }
        for (int i = 0; i < adapter.getCount() && pos < 0; i++) {
            if (String.valueOf(adapter.getItem(i)).contains(item)) pos = i;
        }
        if (pos < 0 && item.matches("\\d+")) pos = Integer.parseInt(item);
        if (pos < 0 || pos >= adapter.getCount()) throw new IllegalArgumentException("no item " + item + " in " + name);
        if (s instanceof Spinner) {
            // As a tap in the dropdown: the spinner lays out the choice and reports it once (Robolectric's
            // setSelection(int) reports it at once and the next layout reports it again).
            ((Spinner) s).setSelection(pos, false);
        } else {
            s.performItemClick(null, pos, adapter.getItemId(pos));
        }
        settle();
    }

    /** Selects the tab whose title (or custom view's text) is the given one, or the given position, as a tap on it. */
    private void pickTab(TabLayout tabs, String item) {
        int pos = -1;
        for (int i = 0; i < tabs.getTabCount() && pos < 0; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (item.equals(String.valueOf(tab.getText())) || (tab.getCustomView() != null && hasText(tab.getCustomView(), item))) pos = i;
        }
        if (pos < 0 && item.matches("\\d+")) pos = Integer.parseInt(item);
        if (pos < 0 || pos >= tabs.getTabCount()) throw new IllegalArgumentException("no tab " + item);
        tabs.getTabAt(pos).select();
        settle();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Chooses a menu item by id name: a showing popup's, the drawer's, or the options menu's. */
    public void menu(String name) {
        int id = id(name);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) {
            ListView list = listView(popup.getContentView());
            if (list != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id) {
                        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                        settle();
                        return;
                    }
                }
            }
        }
        PopupMenu latest = ShadowPopupMenu.getLatestPopupMenu();
        if (latest != null && latest.getMenu().findItem(id) != null) {
            shadowOf(latest).getOnMenuItemClickListener().onMenuItemClick(latest.getMenu().findItem(id));
            settle();
            return;
        }
        for (View root : roots()) {
            NavigationView nav = navigationView(root);
            if (nav != null && nav.getMenu().findItem(id) != null) {
                if (!nav.getMenu().findItem(id).isVisible()) throw new IllegalArgumentException("menu item " + name + " is hidden");
                nav.getMenu().performIdentifierAction(id, 0);
                settle();
                return;
            }
        }
        Activity a = current();
        Menu options = shadowOf(a).getOptionsMenu();
        if (options == null || options.findItem(id) == null) {
            a.invalidateOptionsMenu();
            settle();
        }
        if (!shadowOf(a).clickMenuItem(id)) {
            a.onOptionsItemSelected(new RoboMenuItem(id));
        }
        settle();
    }

    private static ListView listView(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = listView(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static NavigationView navigationView(View v) {
        if (v instanceof NavigationView) return (NavigationView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                NavigationView n = navigationView(g.getChildAt(i));
                if (n != null) return n;
            }
        }
        return null;
    }

    /** Brings item N of the named list into view, or turns the named pager to page N. */
    public void scroll(String name, int position) {
        View v = find(name);
        if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(position, false);
        } else if (v instanceof RecyclerView) {
            scrollToItem((RecyclerView) v, position);
        } else {
            throw new IllegalArgumentException(name + " is not a list or pager");
        }
        settle();
        waitFor(50);
    }

    /**
     * Drags the list on in steps, as a finger does, until item N shows whole (or fills the list). Each step first
     * applies the adapter's pending changes, and the scroll listeners run outside a layout pass. A jump by
     * scrollToPosition would run them inside one, where a row that a listener adds asks for a layout that is lost,
     * and the rows keep no adapter position, so a tap on them does nothing.
     */
    private void scrollToItem(RecyclerView list, int position) {
        int target = Math.max(0, Math.min(position, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1));
        int h = list.getHeight();
        for (int i = 0; i < 500 && list.getChildCount() > 0; i++) {
            View item = list.getLayoutManager().findViewByPosition(target);
            int dy;
            if (item == null) {
                dy = (target < list.getChildLayoutPosition(list.getChildAt(0)) ? -h : h) / 3;
            } else if ((item.getTop() >= 0 && item.getBottom() <= h) || (item.getTop() <= 0 && item.getBottom() >= h)) {
                break;
            } else {
                dy = item.getBottom() > h ? Math.min(item.getBottom() - h, item.getTop()) : Math.max(item.getTop(), item.getBottom() - h);
                dy = Math.max(-h / 3, Math.min(h / 3, dy));
            }
            if (!list.canScrollVertically(dy)) break;
            list.scrollBy(0, dy);
            settle();
        }
    }

    public void pull(String name) {
        pull(name, 0);
    }

    /** Pulls the n-th view of that name down with a finger from near its top, as to refresh a list, and lets go. */
    public void pull(String name, int n) {
        View v = find(name, n);
        float step = 40 * v.getResources().getDisplayMetrics().density;
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // the refresh spinner's view animation runs as the screen draws its frames and ends with the view's
        // onAnimationEnd, which Robolectric's own animation runner never calls
        ShadowView.setUseRealViewAnimations(true);
        try {
            touch(v, t, t, MotionEvent.ACTION_DOWN, x, 1);
            for (int i = 1; i <= 10; i++) touch(v, t, t + 16 * i, MotionEvent.ACTION_MOVE, x, 1 + step * i);
            touch(v, t, t + 200, MotionEvent.ACTION_UP, x, 1 + step * 10);
            View root = v.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
                // a frame's drawing time, as the window sets it before it draws
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"),
                        "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        settle();
    }

    private static void touch(View v, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Back: to the top dialog if one shows, else to the activity. */
    public void back() {
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            Dialog d = dialogs.get(dialogs.size() - 1);
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
    }

    /** Grants the permissions the manifest asks for and answers a pending runtime request. */
    public void grantPermissions() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        try {
            String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        hostRequests.removeIf(r -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction()));
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
    }

    /** Delivers an SMS to the app's SMS receiver, as the phone would. */
    public void deliverSms(String sender, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{SmsPdu.deliver(sender, body)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** Saves a picture of the activity with its dialogs on top. */
    public void screenshot(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View v = d.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(Math.max(0, (w - v.getWidth()) / 2f), Math.max(0, (h - v.getHeight()) / 2f));
            v.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A text report: the foreground activity, dialogs, new toasts, host requests and the shown views. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
        for (Dialog d : dialogs()) sb.append("dialog: ").append(d.getClass().getSimpleName()).append('\n');
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastsSeen = toasts;
        for (HostRequest r : hostRequests) {
            sb.append("host request: ").append(r.intent.getAction());
            if (r.intent.getType() != null) sb.append(' ').append(r.intent.getType());
            if (r.intent.getData() != null) sb.append(' ').append(r.intent.getData());
            sb.append('\n');
        }
        List<View> roots = roots();
        if (!roots.isEmpty()) {
            int[] lines = {0};
            list(roots.get(0), sb, lines);
        }
        return sb.toString();
    }

    private static void list(View v, StringBuilder sb, int[] lines) {
        if (!v.isShown() || offPage(v) || lines[0] >= 150) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try {
                String pkg = v.getResources().getResourcePackageName(v.getId());
                if (!"android".equals(pkg)) name = v.getResources().getResourceEntryName(v.getId());
                if ("action_bar_root".equals(name)) name = null;
            } catch (RuntimeException ignored) {
                // a generated id
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (v instanceof EditText && (text == null || text.length() == 0)) text = ((EditText) v).getHint();
        if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) text = String.valueOf(((Spinner) v).getSelectedItem());
        if (name != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                String t = text.toString().replace('\n', ' ');
                sb.append(" \"").append(t.length() > 80 ? t.substring(0, 80) + "..." : t).append('"');
            }
            if (!v.isEnabled()) sb.append(" (disabled)");
            if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" (checked)");
            sb.append('\n');
            lines[0]++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), sb, lines);
        }
    }
}
