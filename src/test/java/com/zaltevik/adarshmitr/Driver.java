package com.zaltevik.adarshmitr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
            boolean changed = followStarts();
            changed |= removeFinished();
            if (!changed) return;
        }
    }

    /** Lets time pass (the app's timers and the network), in small real and virtual steps. */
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
            settle();
        } while (now < end);
    }

    /** Lets time pass until the condition holds (the network answered), or fails after the timeout. */
    public void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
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
        ReflectionHelpers.callInstanceMethod(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation(), "setInTouchMode",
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
                Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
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

    /** The dialogs now showing, the top one last. */
    public List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) list.add(d);
        return list;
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

    /** The n-th shown view with that id name, searching the topmost window first. */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String name, int n) {
        int id = id(name);
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, id, found);
            if (found.size() > n) return (T) found.get(n);
        }
        throw new IllegalArgumentException("no shown view " + name + (n > 0 ? " #" + n : ""));
    }

    public <T extends View> T find(String name) {
        return find(name, 0);
    }

    public boolean isShown(String name) {
        try {
            find(name);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void collect(View v, int id, List<View> out) {
        if (!v.isShown()) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }

    public void tap(String name, int n) {
        View v = find(name, n);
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
    public void scroll(String name, int dy) {
        View v = find(name);
        int before = v.getScrollY();
        v.scrollBy(0, dy);
        if (v.getScrollY() != before) ReflectionHelpers.callInstanceMethod(v.getViewTreeObserver(), "dispatchOnScrollChanged");
        settle();
    }

    public void tap(String name) {
        tap(name, 0);
    }

    /** Opens the activity's navigation drawer, as a swipe from the screen's edge would. */
    public void drawer() {
        android.support.v4.widget.DrawerLayout layout = null;
        for (View root : roots()) {
            layout = drawerLayout(root);
            if (layout != null) break;
        }
        if (layout == null) throw new IllegalArgumentException("no drawer shown");
        layout.openDrawer(android.support.v4.view.GravityCompat.START, false);
        settle();
    }

    private static android.support.v4.widget.DrawerLayout drawerLayout(View v) {
        if (v instanceof android.support.v4.widget.DrawerLayout) return (android.support.v4.widget.DrawerLayout) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.support.v4.widget.DrawerLayout d = drawerLayout(g.getChildAt(i));
                if (d != null) return d;
            }
        }
        return null;
    }

    /** Types into an EditText, or into the first EditText inside the named view. */
    public void type(String name, String text) {
        EditText e = editText(find(name));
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

    /** Selects the spinner item whose text is the given one (or contains it), or the given position. */
    public void pick(String name, String item) {
        AdapterView<?> s = find(name);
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
            s.setSelection(pos);
        } else {
            s.performItemClick(null, pos, adapter.getItemId(pos));
        }
        settle();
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
        android.widget.PopupMenu latest = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (latest != null && latest.getMenu().findItem(id) != null) {
            shadowOf(latest).getOnMenuItemClickListener().onMenuItemClick(latest.getMenu().findItem(id));
            settle();
            return;
        }
        for (View root : roots()) {
            NavigationView nav = navigationView(root);
            if (nav != null && nav.getMenu().findItem(id) != null) {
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
            a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(id));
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
        if (!v.isShown() || lines[0] >= 150) return;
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
            if (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) sb.append(" (checked)");
            sb.append('\n');
            lines[0]++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) list(g.getChildAt(i), sb, lines);
        }
    }
}
