package com.lanveza.start;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric (its host here) from the manifest's launcher activity,
 * with the terminal stand-in beside it, and follows the activities it starts like a phone's task stack. After the
 * start and after each step of the optional steps file (-Dsteps=FILE) it saves a PNG of the screen to
 * target/screens/ and prints the screen's visible text (the launcher's splash first). Steps, one a line: tap
 * TEXT-OR-ID [N], longtap TEXT-OR-ID [N] (the Nth view of that name), type ID TEXT, back, wait MS, menu TITLE, scroll
 * [ID], swipe ID left|right, and Host's (terminalStep); lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Index 0 is the bottom of the task stack and the last entry is the foreground activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Numbers the screenshots 01, 02 and so on in the order they are taken.
     */
    private int shot;
    /**
     * The toast already printed, so each toast is printed only once.
     */
    private Toast toast;

    @Test
    public void start() throws Exception {
        Host.startTerminal();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        push(launch);
        show("launch"); // the splash, before it routes on
        // Three seconds give the splash time to route on to the next screen.
        settle(3000);
        show("start");
        String file = System.getProperty("steps", "");
        List<String> steps = file.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(new File(file).toPath());
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            // The limit of 2 keeps any spaces in the argument, so "tap Send now" looks for the
            // text "Send now".
            String[] w = step.split(" ", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "tap": click(find(arg), false); break;
                case "longtap": click(find(arg), true); break;
                case "menu": menu(arg); break;
                case "scroll": { // the list with that id (the screen's own list by default) to its last row
                    AbsListView list = (AbsListView) find(arg.isEmpty() ? "list" : arg);
                    list.setSelection(list.getCount() - 1);
                    break;
                }
                case "swipe": {
                    String[] a = arg.split(" ");
                    // Any second word other than "right" swipes left.
                    Host.swipe(find(a[0]), a.length > 1 && a[1].equals("right"));
                    break;
                }
                case "type": {
                    String[] a = arg.split(" ", 2);
                    ((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
                    break;
                }
                case "back": back(); break;
                // A value that is not a number makes parseLong throw and ends the run.
                case "wait": settle(Long.parseLong(arg)); break;
                default: Host.terminalStep(w[0], arg);
            }
            settle(1500);
            show(step);
        }
    }

    /** Lets the main looper and the app's background threads run for about ms milliseconds of both clocks. */
    private void settle(long ms) throws InterruptedException {
        // Runs in 100 ms slices, so the time is rounded up: 150 becomes 200, and 0 or less runs
        // nothing.
        for (long t = 0; t < ms; t += 100) {
            Host.run(100);
            // Called after each slice, so an activity started partway through the wait is built
            // without delay.
            follow();
        }
    }

    /** Starts what the top activity started and drops what finished, as the system would. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            push(next);
        }
        // Walks from the top down, so removing an entry does not skip one. top is worked out again
        // each time, so when several activities finish together they come off the stack in turn.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (top) {
                    // Only the top activity is resumed; those below it were already stopped by
                    // push.
                    c.pause();
                }
                c.stop().destroy();
                if (top && i > 0) {
                    Activity below = stack.get(i - 1).get();
                    // The activity below receives the finished one's result and comes back to the
                    // front, as it would for startActivityForResult.
                    shadowOf(below).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no component names no activity of this app, so it is logged and dropped.
        if (component == null) {
            System.out.println("[start] not handled here (an outside app's): " + intent + " " + intent.getExtras());
            return;
        }
        // With CLEAR_TOP and an existing instance, everything above it is destroyed and the intent
        // goes to onNewIntent. Without the flag a new instance is pushed, even if one of that
        // class is already on the stack.
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(component.getClassName())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent);
                return;
            }
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // Follows the system's order: the old top is paused before the new activity is created
            // and stopped after it is set up.
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(c);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] no such activity: " + component.getClassName());
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The window that has the focus: the top activity's (or its tabs' activities') latest window (a dialog, a popup or its own), or an application-context popup. */
    private View root() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Newer windows come later in the list, so the search starts from the end.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Context owner = windows.get(i).getContext();
            // Dialog and popup contexts wrap their activity; unwrapping finds the activity that
            // owns the window.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            boolean appPopup = !(owner instanceof Activity) && windows.get(i).getClass().getName().startsWith("android.widget.PopupWindow");
            boolean tabChild = owner instanceof Activity && ((Activity) owner).getParent() == top(); // an activity in the top's tabs
            if ((owner == top() || appPopup || tabChild) && windows.get(i).isShown()) {
                return windows.get(i);
            }
        }
        return top().getWindow().getDecorView();
    }

    /** The phone's Menu key on the focused activity (in a tab host, the current tab's), then the item with that title. */
    private void menu(String title) {
        Activity a = top();
        // In a tab host the current tab's activity supplies the menu, and the search goes down
        // through nested groups.
        while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
            a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
        }
        // PopupMenu is used only to get an empty Menu to fill.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Items hidden in onPreparePanel fail the isVisible check below.
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        throw new IllegalArgumentException("no menu item '" + title + "' on " + a.getClass().getSimpleName());
    }

    private void back() {
        View root = root();
        // The activity's own window gets onBackPressed; a dialog or popup gets a key down followed
        // by a key up.
        if (root == top().getWindow().getDecorView()) {
            top().onBackPressed();
        } else {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * The view on screen with that name, a clickable one (a dialog's button before its title) first; "NAME N" is the
     * Nth of them when no view is named "NAME N".
     */
    private View find(String name) {
        List<View> found = all(name);
        int n = 1;
        // "NAME N" is first tried as a literal name. Only if nothing has that name does "OK 2"
        // mean the second view named "OK".
        if (found.isEmpty() && name.matches(".+ \\d+")) {
            n = Integer.parseInt(name.substring(name.lastIndexOf(' ') + 1));
            found = all(name.substring(0, name.lastIndexOf(' ')));
        }
        // An empty result, or fewer matches than N, throws with the screen's name.
        if (found.size() < n) {
            throw new IllegalArgumentException("no view named '" + name + "' on " + top().getClass().getSimpleName());
        }
        return found.get(n - 1);
    }

    /** The views on screen with that name in the screen's order, the clickable ones if any. */
    private List<View> all(String name) {
        List<View> found = new ArrayList<>();
        // Views that can be clicked are searched first; views that cannot are tried only if none
        // matched.
        find(root(), name, true, found);
        if (found.isEmpty()) {
            find(root(), name, false, found);
        }
        return found;
    }

    private static void find(View v, String name, boolean clickable, List<View> found) {
        // getGlobalVisibleRect is false for a view lying outside the screen.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) { // off screen: hidden, or another page of a ViewPager
            return;
        }
        // An id must match its entry name exactly; text (trimmed) and content description match
        // ignoring case. A match ends the search down that branch, so a clickable group wins over
        // its own labels.
        if ((!clickable || v.isClickable()) && (v.getId() > 0 && name.equals(entryName(v))
                || v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || v.getContentDescription() != null && name.equalsIgnoreCase(v.getContentDescription().toString()))) {
            found.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), name, clickable, found);
            }
        }
    }

    private static String entryName(View v) {
        try {
            // An id without a resource entry throws, and the "" returned then never equals a name
            // that is not empty.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Clicks the view, else the nearest group holding it that handles clicks (a row with its own listener), else the list row. */
    private static void click(View v, boolean longPress) {
        // Among the siblings under the label, the last one with a listener wins, since later
        // children are drawn on top.
        if (!v.isClickable() && v.getParent() instanceof ViewGroup) {   // a word laid over its button: the button under it
            ViewGroup group = (ViewGroup) v.getParent();
            Rect word = new Rect(), under = new Rect();
            v.getHitRect(word);
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).getHitRect(under);
                if (group.getChildAt(i).hasOnClickListeners() && group.getChildAt(i).isShown() && Rect.intersects(word, under)) {
                    v = group.getChildAt(i);
                }
            }
        }
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            // The click goes to the nearest ancestor that has its own listener, but only when the
            // view has none of its own.
            if (!longPress && child != v && !v.hasOnClickListeners() && child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            // A row inside an AdapterView is clicked through the list, so the item listeners
            // receive its position and id.
            if (child.getParent() instanceof AdapterView && !(longPress ? v.isLongClickable() : v.hasOnClickListeners())) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                }
                return;
            }
        }
        if (longPress) {
            v.performLongClick();
        } else if (!v.performClick()) {
            v.callOnClick();
        }
    }

    /** Saves the screen as target/screens/NN-Name.png and prints its visible text. */
    private void show(String after) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[start] after '" + after + "': no activity left");
            return;
        }
        View root = root();
        // This gives names such as "03-MainActivity".
        String name = String.format("%02d-%s", ++shot, top().getClass().getSimpleName());
        // A window that has not been laid out yet is measured 480 px wide and at most 800 px tall.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // createBitmap rejects a size of zero, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // A white fill makes transparent areas come out white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        texts(root, text);
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            text.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        text.append(Host.newNotifications());
        System.out.println("[start] after '" + after + "': " + name + ".png\n" + text);
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            String id = v.getId() > 0 ? " #" + entryName(v) : "";
            // Newlines are replaced, so each view prints on a single line, followed by #id when it
            // has an entry name.
            out.append("  ").append(((TextView) v).getText().toString().replace('\n', ' ')).append(id).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
