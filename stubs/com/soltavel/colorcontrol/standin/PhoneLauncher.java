/*
 * Stand-in for the phone's launcher: the screen, the finger and the activity stack. It is not part
 * of the app and adds no feature of its own. Inside Robolectric's sandbox it grants the
 * permissions the manifest asks for (as a user would), mounts external storage, turns Bluetooth on,
 * attaches the light controller stand-in, makes the manifest's services bindable, starts the
 * manifest's launcher activity and then reads typed lines, from stdin or from the file named by
 * -Dphone.script (or main's argument):
 *
 *   show                      the foreground activity or dialog: title, menu, each visible view
 *   tap <id or text>          a view, a dialog button or a list row
 *   press <id or text>        the same, held down (a long press; one that nothing takes is a tap)
 *   type <id or -> <text>     text into a field (-: the first one with no id)
 *   pick <id> <position>      a spinner or list position
 *   seek <id> <value>         a seek bar, as a finger drags it
 *   check <id or text>        toggles a check box (the finger's tap)
 *   menu <title or id|up>     an options menu item, or the action bar's up arrow
 *   start <.Activity>         starts a registered activity by its name, as "am start" does
 *   back                      the back key
 *   wait <seconds>            the phone runs: the main looper idles while the app's threads work
 *   png <file>                saves the screen
 *   lights                    what the stand-in's lights were last told
 *   silent on|off             the controller stops / starts answering
 *
 * Activities the foreground one starts are built and started as the phone would; finish() returns
 * to the one below and delivers the result to the caller.
 *
 * Run: mvn -q -B test-compile exec:java [-Dphone.script=script.txt] [-Dphone.lights=A1B2C3:0210,...]
 * (or -Dexec.args=script.txt)
 */
package com.soltavel.colorcontrol.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PhoneLauncher {

    private static final String DEFAULT_LIGHTS = "A1B2C3:0210,D4E5F6:0207,0A0B0C:0210";

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("phone.script", args[0]);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.out.flush();
        // The app's own threads may still run; the phone is switched off.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's session inside Robolectric's sandbox; its one test reads the typed lines. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = { LightControllerStandIn.Device.class, LightControllerStandIn.Socket.class,
            LightControllerStandIn.Gatt.class, LightControllerStandIn.Adapter.class })
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            String script = System.getProperty("phone.script");
            try (BufferedReader lines = new BufferedReader(script == null
                    ? new InputStreamReader(System.in) : new FileReader(script))) {
                new PhoneLauncher().run(lines);
            }
        }
    }

    /** One activity on the stack, with the request code and the screen that started it. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Screen caller;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode, Screen caller) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private Application application;
    private LightControllerStandIn standIn;
    private int toastsSeen;

    private void run(BufferedReader lines) throws Exception {
        switchOn();
        launch();
        String line;
        while (!stack.isEmpty() && (line = lines.readLine()) != null) perform(line);
        if (stack.isEmpty()) System.out.println("(the app has closed)");
    }

    /** Switches the phone on: permissions granted, storage mounted, the stand-in attached. */
    public void switchOn() throws Exception {
        application = RuntimeEnvironment.getApplication();
        PackageManager packageManager = application.getPackageManager();
        String packageName = application.getPackageName();

        PackageInfo requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        if (requested.requestedPermissions != null) shadowOf(application).grantPermissions(requested.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        standIn = new LightControllerStandIn(System.getProperty("phone.lights", DEFAULT_LIGHTS).split(",")).attach();

        // The OS creates a bound service and hands its binder to whoever binds it.
        PackageInfo services = packageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        if (services.services != null) {
            for (ServiceInfo info : services.services) {
                Intent intent = new Intent().setClassName(packageName, info.name);
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                        .create().get();
                shadowOf(application).setComponentNameAndServiceForBindService(
                        new ComponentName(packageName, info.name), service.onBind(intent));
            }
        }
    }

    /** Starts the manifest's launcher activity, as the user's tap on the app's icon would. */
    public void launch() throws Exception {
        PackageManager packageManager = application.getPackageManager();
        String packageName = application.getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo launcher = packageManager.resolveActivity(launch, 0);
        launch.setClassName(packageName, launcher.activityInfo.name);
        start(launch, -1);
        settle();
    }

    /** One typed line. */
    public void perform(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            command(words[0], rest);
        } catch (IllegalArgumentException e) {
            System.out.println("  " + e.getMessage());
        }
        settle();
        printToasts();
    }

    /** The activity on top of the stack, or null once the app has closed. */
    public Activity foreground() {
        return stack.isEmpty() ? null : top().activity();
    }

    public LightControllerStandIn standIn() {
        return standIn;
    }

    private void command(String command, String rest) throws Exception {
        switch (command) {
            case "show": show(); break;
            case "tap":
            case "check": tap(find(rest), false); break;
            case "press": tap(find(rest), true); break;
            case "type": type(rest); break;
            case "pick": pick(rest); break;
            case "seek": seek(rest); break;
            case "menu": menu(rest); break;
            case "start": start(new Intent().setClassName(application, application.getPackageName() + rest), -1); break;
            case "back": back(); break;
            case "wait": runFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000))); break;
            case "png": png(rest); break;
            case "lights": System.out.print(standIn.describeLights()); break;
            case "silent": standIn.setSilent(rest.equals("on")); break;
            default: throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    // ---- the activity stack ----

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        String className;
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        } else {
            ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("  (nothing on this phone opens " + intent + ")");
                return;
            }
            className = resolved.activityInfo.name;
        }
        Screen caller = stack.isEmpty() ? null : top();
        if (caller != null) caller.controller.pause();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
        if (caller != null) {
            caller.controller.stop();
            caller.stopped = true;
        }
        stack.add(new Screen(controller, requestCode, caller));
    }

    private void finish(int index) {
        Screen finished = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop) finished.controller.pause();
        if (wasTop && !stack.isEmpty()) {
            Screen below = top();
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            if (finished.requestCode >= 0 && finished.caller == below) {
                ShadowActivity result = shadowOf(finished.activity());
                shadowOf(below.activity()).callOnActivityResult(finished.requestCode, result.getResultCode(),
                        result.getResultIntent());
            }
            below.controller.resume().topActivityResumed(true);
        }
        if (!finished.stopped) finished.controller.stop();
        finished.controller.destroy();
    }

    // Runs what the main looper holds, then starts and finishes activities as the phone would.
    private void settle() throws ClassNotFoundException {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
                start(started.intent, started.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
    }

    // The phone runs for a while: the main looper's clock and the app's own threads both move on.
    private void runFor(Duration duration) throws Exception {
        long step = 100;
        for (long elapsed = 0; elapsed < duration.toMillis() && !stack.isEmpty(); elapsed += step) {
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(application).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("  toast: " + text);
        }
    }

    // ---- what is on the screen ----

    // The newest dialog still showing over the top activity (a screen below keeps its own).
    private Dialog foregroundDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper)
                owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && owner == top().activity()) return shown.get(i);
        }
        return null;
    }

    private View foregroundRoot() {
        Dialog dialog = foregroundDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().activity().getWindow().getDecorView();
    }

    private void show() {
        Activity activity = top().activity();
        Dialog dialog = foregroundDialog();
        CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
        System.out.println("activity " + activity.getClass().getName() + " \"" + title + "\"");
        if (dialog != null) {
            System.out.println("dialog " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
            return;
        }
        Menu menu = optionsMenu(activity);
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible())
                    System.out.println("  menu " + idName(item.getItemId()) + " \"" + item.getTitle() + "\""
                            + drawableName(item.getIcon()) + (item.isEnabled() ? "" : " disabled"));
            }
        }
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean plainGroup = view instanceof ViewGroup && !(view instanceof AdapterView) && view.getId() == View.NO_ID;
        if (!plainGroup) {
            System.out.println(indent + idName(view.getId()) + " " + view.getClass().getSimpleName() + state(view));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    private String state(View view) {
        StringBuilder state = new StringBuilder();
        if (view instanceof TextView) {
            state.append(" \"").append(((TextView) view).getText()).append('"');
            CharSequence hint = ((TextView) view).getHint();
            if (view instanceof EditText && hint != null) state.append(" hint \"").append(hint).append('"');
        }
        if (view instanceof Checkable) state.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        if (view instanceof SeekBar) {
            state.append(" ").append(((SeekBar) view).getProgress()).append("/").append(((SeekBar) view).getMax());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            state.append(bar.isIndeterminate() ? " busy" : " " + bar.getProgress() + "/" + bar.getMax());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            state.append(" ").append(list.getCount()).append(" items");
            if (view instanceof AbsSpinner) state.append(", selected ").append(list.getSelectedItemPosition());
        }
        if (view instanceof ImageView) state.append(drawableName(((ImageView) view).getDrawable()));
        if (!view.isEnabled()) state.append(" disabled");
        return state.toString();
    }

    private String idName(int id) {
        if (id == View.NO_ID) return "-";
        // Ids made in code (not resources) have no package byte and no name.
        if ((id & 0xFF000000) == 0) return "#" + id;
        try {
            String name = application.getResources().getResourceName(id);
            return name.startsWith(application.getPackageName() + ":") ? name.substring(name.indexOf('/') + 1)
                    : name.substring(0, name.indexOf(':')) + ":" + name.substring(name.indexOf('/') + 1);
        } catch (android.content.res.Resources.NotFoundException e) {
            return "#" + Integer.toHexString(id);
        }
    }

    private String drawableName(Drawable drawable) {
        if (drawable == null) return "";
        Object shadow = Shadow.extract(drawable);
        int id = shadow instanceof ShadowDrawable ? ((ShadowDrawable) shadow).getCreatedFromResId() : 0;
        return id > 0 ? " icon " + application.getResources().getResourceEntryName(id) : "";
    }

    // ---- the finger ----

    // The first visible view, in screen order, whose id name ("name" or "android:name") or text is the target.
    private View find(String target) {
        String[] name = target.startsWith("android:") ? new String[] { target.substring(8), "android" }
                : new String[] { target, application.getPackageName() };
        int id = application.getResources().getIdentifier(name[0], "id", name[1]);
        View found = id == 0 ? null : find(foregroundRoot(), id, null);
        if (found == null) found = find(foregroundRoot(), 0, target);
        if (found == null) throw new IllegalArgumentException("nothing on the screen called " + target);
        return found;
    }

    private View find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if (text == null && view.getId() == id) return view;
        if (text != null && view instanceof TextView && ((TextView) view).getText().toString().replace('\n', ' ').trim().equalsIgnoreCase(text))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // The innermost (long-)clickable view under the finger takes the tap or press; a list row takes
    // it as an item (long) click. A press that no listener consumes is a tap when the finger lifts.
    private void tap(View view, boolean held) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if ((held ? at.isLongClickable() : at.isClickable()) && at.isEnabled()) {
                if (!held || !at.performLongClick()) at.performClick();
                return;
            }
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                long id = list.getItemIdAtPosition(position);
                if (!held || list.getOnItemLongClickListener() == null
                        || !list.getOnItemLongClickListener().onItemLongClick(list, at, position, id))
                    list.performItemClick(at, position, id);
                return;
            }
        }
        throw new IllegalArgumentException("nothing there takes a tap");
    }

    private void type(String rest) {
        String[] words = rest.split("\\s+", 2);
        View view = words[0].equals("-") ? unnamedField(foregroundRoot()) : find(words[0]);
        if (!(view instanceof EditText)) throw new IllegalArgumentException(words[0] + " is not a text field");
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(words.length > 1 ? words[1] : "");
        field.setSelection(field.length());
    }

    // "-" in a typed line: the first visible text field with no id (one made in code).
    private View unnamedField(View view) {
        if (!view.isShown()) return null;
        if (view instanceof EditText && view.getId() == View.NO_ID) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = unnamedField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void pick(String rest) throws ClassNotFoundException {
        String[] words = rest.split("\\s+");
        View view = find(words[0]);
        int position = Integer.parseInt(words[1]);
        if (!(view instanceof AdapterView)) throw new IllegalArgumentException(words[0] + " is not a list or spinner");
        AdapterView<?> list = (AdapterView<?>) view;
        if (position < 0 || position >= list.getCount())
            throw new IllegalArgumentException(words[0] + " has no position " + position);
        list.setSelection(position);
        if (view instanceof AbsSpinner) return;
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private void seek(String rest) {
        String[] words = rest.split("\\s+");
        View view = find(words[0]);
        if (!(view instanceof SeekBar)) throw new IllegalArgumentException(words[0] + " is not a seek bar");
        SeekBar bar = (SeekBar) view;
        ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, Integer.parseInt(words[1])),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
    }

    private void menu(String target) {
        Activity activity = top().activity();
        if (target.equals("up")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            return;
        }
        Menu menu = optionsMenu(activity);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && (idName(item.getItemId()).equals(target)
                    || String.valueOf(item.getTitle()).equalsIgnoreCase(target))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + target);
    }

    // The menu the window's options panel (the action bar) holds.
    private static Menu optionsMenu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        return panel == null ? null : (Menu) ReflectionHelpers.getField(panel, "menu");
    }

    private void back() {
        Dialog dialog = foregroundDialog();
        if (dialog != null) dialog.onBackPressed();
        else top().activity().onBackPressed();
    }

    // The foreground activity, and its dialog dimmed over it in the middle, as the screen shows them.
    private void png(String file) throws IOException {
        View screen = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = foregroundDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
