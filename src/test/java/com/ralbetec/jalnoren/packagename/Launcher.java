/*
 * Runs the game's Main activity under Robolectric as an interactive session. main hands the nested
 * Session to JUnitCore, so the Robolectric runner builds the Android environment and the exit code
 * tells whether the session threw. Session makes media players report lengths from real WAV files,
 * starts each class in SERVERS, opens Main, then reads commands from standard input and dispatches
 * each through runLine. After every line, settle runs the looper and turns started intents into
 * screens on the screens stack or services, and tracks dialogs. Taps and shots act on the dialog
 * on screen, else the top activity.
 */
package com.ralbetec.jalnoren.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The host's part of a run (not a test): starts Main under Robolectric, prints what the screen
 * holds, then takes one line at a time from standard input and runs it on the main thread.
 * <pre>
 *   &lt;class&gt; &lt;static method&gt; [args...]   a call of the game script (int, float, boolean, String)
 *   key &lt;code&gt;                          a key down and up to Main
 *   broadcast &lt;action&gt;                  a broadcast to the app
 *   phone IDLE|RINGING|OFFHOOK            the phone's call state changes
 *   start &lt;activity class&gt; [name=value]  a screen started by intent, with extras
 *   tap &lt;view id name&gt;                  a click on that view of the dialog on screen, else of the top activity
 *   end                                   each video on the top screen reaches its end
 *   network WIFI|MOBILE|NONE              the device's active network
 *   shot &lt;file.png&gt;                     the dialog on screen, else the top activity, drawn to a PNG
 *   back                                  Back on the top activity
 * </pre>
 * {files} and {sd} in a line stand for the app's files folder and the external storage root.
 * At the end of the input, or when the game quits, Main is finished.
 */
public class Launcher {

    /** The stand-in servers (in stubs/) that a run starts on loopback: each class has a static start(). */
    private static final String[] SERVERS = {
            "com.jalnoren.standin.BoxMovieServer",
            "com.jalnoren.standin.KeyServer",
            "com.jalnoren.standin.AdServer",
            "com.jalnoren.standin.UpdateServer",
            "com.jalnoren.standin.GdtServer",
    };

    /**
     * Runs Session as a JUnit test so the Robolectric runner can set up the Android environment;
     * each failure prints its trace and makes the exit code 1.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        /**
         * Started activities, top first; Main stays at the bottom and closeFinishedScreens never
         * pops it.
         */
        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        private Application app;
        /**
         * The last dialog seen showing, or null; settle updates it each round, and taps and shots
         * prefer it over the top activity.
         */
        private Dialog shownDialog;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // the device's media decoder: a WAV file plays for its own length, a file that is not
            // there fails to open, any other source plays for one second
            DataSource.setFileDescriptorTransform(Session::pathOf);
            // The provider reads the DataSource's private string; a missing file throws from
            // lengthOf, and the preparation delay is 0.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                    lengthOf(ReflectionHelpers.getField(source, "dataSource")), 0));
            // Each server class is loaded by name and its public static start() is invoked
            // reflectively, before Main opens.
            for (String server : SERVERS) {
                Class.forName(server).getMethod("start").invoke(null);
            }
            // Main is taken through create, start, resume and visible by hand and pushed as the
            // bottom screen before the first settle.
            ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume().visible();
            screens.push(main);
            settle();
            System.out.println("== Main started");
            printScreen(main.get());

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Placeholders are replaced before tokenizing, so a path containing spaces needs
                // quotes around the whole token.
                line = line.trim().replace("{files}", app.getFilesDir().getPath())
                        .replace("{sd}", Environment.getExternalStorageDirectory().getPath());
                // Blank lines and lines starting with # are skipped without a settle.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    runLine(tokens(line));
                } catch (Throwable t) {
                    // Any Throwable is caught so one bad line does not end the session; a
                    // reflective call's InvocationTargetException is unwrapped so the script's own
                    // exception is printed.
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("!! " + cause);
                    cause.printStackTrace(System.out);
                }
                // settle runs after every line, failed or not, so screens, services and dialogs
                // the line started are handled before the next line.
                settle();
                // A game that quits finishes Main, which ends the loop even with input left.
                if (main.get().isFinishing()) {
                    break;
                }
            }
            System.out.println(main.get().isFinishing() ? "== Main finished: the game quit" : "== end of input: Main finishes");
            // closeFinishedScreens never removes the bottom screen, so after finish() and settle
            // Main is torn down here unless it is already destroyed.
            main.get().finish();
            settle();
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }

        private void runLine(List<String> t) throws Exception {
            // The top screen is taken once, before the command runs, so a screen started by this
            // line becomes the target only on the next line.
            Activity top = screens.peek().get();
            switch (t.get(0)) {
                case "key": {
                    int code = Integer.parseInt(t.get(1));
                    // Down then up make a single press; the code is the platform's integer key
                    // code, for example 4 for Back.
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                }
                case "broadcast":
                    app.sendBroadcast(new Intent(t.get(1)));
                    break;
                case "phone": {
                    String state = t.get(1);
                    // Any state other than RINGING or OFFHOOK, a misspelling included, counts as
                    // IDLE, while the extra carries the text as typed.
                    int callState = "RINGING".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                            : "OFFHOOK".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
                            : TelephonyManager.CALL_STATE_IDLE;
                    // The shadow's call state is set before the broadcast, so a receiver that asks
                    // TelephonyManager sees the new state.
                    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
                    Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    intent.putExtra(TelephonyManager.EXTRA_STATE, state);
                    app.sendBroadcast(intent);
                    break;
                }
                case "start": {
                    Intent intent = new Intent(app, Class.forName(t.get(1)));
                    // Each extra is name=value split at the first '=' and typed by putExtra; the
                    // intent is started from the top screen and opens on the next settle.
                    for (String extra : t.subList(2, t.size())) {
                        int eq = extra.indexOf('=');
                        putExtra(intent, extra.substring(0, eq), extra.substring(eq + 1));
                    }
                    top.startActivity(intent);
                    break;
                }
                case "tap":
                    tap(t.get(1));
                    break;
                case "end": {
                    List<VideoView> videos = find(top.getWindow().getDecorView(), VideoView.class, new ArrayList<>());
                    for (VideoView video : videos) {
                        // Completion goes straight to each VideoView's listener with a null
                        // player, as if playback had ended.
                        shadowOf(video).getOnCompletionListener().onCompletion(null);
                    }
                    System.out.println(videos.size() + " video(s) reached the end");
                    break;
                }
                case "network": {
                    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Any word other than WIFI gives a mobile network; NONE overrides this and
                    // clears the active network.
                    int type = "WIFI".equals(t.get(1)) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
                    shadowOf(cm).setActiveNetworkInfo("NONE".equals(t.get(1)) ? null : ShadowNetworkInfo.newInstance(
                            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
                    break;
                }
                case "shot": {
                    View root = screenRoot();
                    // Width and height are at least 1 because Bitmap.createBitmap rejects zero
                    // sizes, as a view not yet laid out would give.
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(t.get(1))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("shot of " + (dialogOnScreen() != null ? "the dialog" : top.getClass().getSimpleName())
                            + " written to " + t.get(1));
                    break;
                }
                case "back":
                    // Back goes to the top activity only; a dialog on screen does not receive it
                    // here.
                    top.onBackPressed();
                    break;
                default:
                    // Any other first word is taken as a class name for callStatic.
                    callStatic(t);
            }
        }

        private Dialog dialogOnScreen() {
            // A dismissed dialog counts as none even before settle clears shownDialog.
            return shownDialog != null && shownDialog.isShowing() ? shownDialog : null;
        }

        /** The dialog on screen, else the top activity. */
        private View screenRoot() {
            return (dialogOnScreen() != null ? dialogOnScreen().getWindow() : screens.peek().get().getWindow()).getDecorView();
        }

        /** A click on the view with that id name (or its nearest clickable ancestor), as a finger gives it. */
        private void tap(String name) {
            // Views are searched depth first from the root, so the first match in tree order wins;
            // views without an id are skipped.
            for (View view : find(screenRoot(), View.class, new ArrayList<>())) {
                if (view.getId() > 0 && name.equals(idName(view))) {
                    // Climbs until a clickable view; if none is clickable it stops at the root,
                    // whose parent is not a View, and clicks that.
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    System.out.println("tapped " + view.getClass().getSimpleName() + " #" + idName(view));
                    view.performClick();
                    return;
                }
            }
            System.out.println("no view #" + name + " on screen");
        }

        /** A static call of the game script, arguments converted as the Lua bridge converts them. */
        private void callStatic(List<String> t) throws Exception {
            // Only public methods, inherited ones included, are seen, and the first whose name,
            // static modifier and parameter count match is used.
            Class<?> cls = Class.forName(t.get(0));
            List<String> args = t.subList(2, t.size());
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(t.get(1)) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < values.length; i++) {
                        // Example: for a static f(int, String), the line "x.C f 3 hi" passes 3 and
                        // "hi".
                        values[i] = convert(types[i], args.get(i));
                    }
                    Object result = m.invoke(null, values);
                    // A void method prints (void); otherwise the result's string form, or null.
                    System.out.println("returned: " + (m.getReturnType() == void.class ? "(void)" : result));
                    return;
                }
            }
            throw new NoSuchMethodException(t.get(0) + "." + t.get(1) + " with " + args.size() + " arguments");
        }

        private static Object convert(Class<?> type, String value) {
            // Bad text for an int or float throws NumberFormatException; a boolean is true only
            // for "true" in any letter case; every other type gets the string unchanged.
            if (type == int.class || type == Integer.class) return Integer.parseInt(value);
            if (type == float.class || type == Float.class) return Float.parseFloat(value);
            if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
            return value;
        }

        private static void putExtra(Intent intent, String name, String value) {
            // A quoted value stays a String without its quotes, so count="3" gives the string 3
            // while count=3 gives the int 3; tokens keeps these quotes because the token starts
            // with the name.
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                intent.putExtra(name, value.substring(1, value.length() - 1));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else {
                // Anything else, such as 1.5 or plain text, is put as a String.
                intent.putExtra(name, value);
            }
        }

        /** Runs the main looper (and a second of its clock), then any started screen or service. */
        private void settle() throws Exception {
            // Twenty rounds of 50 ms move the looper clock one second; the 25 ms real sleep gives
            // other threads time to answer and post work to the main looper.
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int round = 0; round < 20; round++) {
                looper.idle();
                Thread.sleep(25);
                looper.idleFor(Duration.ofMillis(50));
                // At most one started activity and one started service are taken per round, so a
                // chain of launches needs several rounds; anything left after twenty stays queued
                // for the next settle.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    System.out.println("started activity: " + describe(started));
                    openScreen(started);
                }
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    System.out.println("started service: " + describe(service));
                    runService(service);
                }
                // Finished screens are closed in the same round in which they were seen finishing,
                // before dialogs are checked.
                closeFinishedScreens();
                if (shownDialog != null && !shownDialog.isShowing()) {
                    shownDialog = null;
                    System.out.println("== dialog closed");
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a newly shown dialog is printed; one still showing from an earlier round is
                // not reported again.
                if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                    shownDialog = dialog;
                    System.out.println("== dialog on screen");
                    printView(dialog.getWindow().getDecorView(), "  ");
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void openScreen(Intent intent) throws Exception {
            if (intent.getComponent() == null) {
                return; // another app's screen (browser, market, installer): shown as started only
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = screens.peek();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
            // The order (pause below, push, set up the new screen, stop below) follows the
            // platform's, where the new activity resumes before the old one stops.
            below.pause();
            screens.push(screen);
            screen.setup();
            below.stop();
            System.out.println("== " + cls.getSimpleName() + " on screen");
            printScreen(screen.get());
        }

        @SuppressWarnings("unchecked")
        private void runService(Intent intent) throws Exception {
            if (intent.getComponent() == null) {
                return;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The service is created and sent one start command with flags 0 and start id 1; it is
            // not destroyed afterwards.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }

        private void closeFinishedScreens() {
            // Pops finishing screens one after another, never the last, and brings each newly
            // uncovered screen back through restart and resume.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = screens.pop();
                done.pause().stop().destroy();
                System.out.println("== " + done.get().getClass().getSimpleName() + " closed");
                screens.peek().restart().resume();
            }
        }

        private static String describe(Intent intent) {
            StringBuilder sb = new StringBuilder();
            // Example: "com.x.Play key=3 name=y"; an implicit intent shows its action instead of a
            // class name.
            sb.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
            if (intent.getData() != null) sb.append(" data=").append(intent.getData());
            if (intent.getPackage() != null) sb.append(" package=").append(intent.getPackage());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    sb.append(' ').append(key).append('=').append(extras.get(key));
                }
            }
            return sb.toString();
        }

        private static void printScreen(Activity activity) {
            printView(activity.getWindow().getDecorView(), "  ");
        }

        private static void printView(View view, String indent) {
            // One line per view, for example "  TextView #title 200x40 at 10,20 "Hi"": class, id
            // name, size, position in the window, hidden if not visible, a TextView's text;
            // children follow indented two more spaces.
            StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() > 0) {
                sb.append(" #").append(idName(view));
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            sb.append(" ").append(view.getWidth()).append('x').append(view.getHeight())
                    .append(" at ").append(at[0]).append(',').append(at[1]);
            if (view.getVisibility() != View.VISIBLE) sb.append(" hidden");
            if (view instanceof TextView) sb.append(" \"").append(((TextView) view).getText()).append('"');
            System.out.println(sb);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printView(group.getChildAt(i), indent + "  ");
                }
            }
        }

        /**
         * Ids that are no resource, such as generated ones, make getResourceEntryName throw, and
         * the number is printed instead.
         */
        private static String idName(View view) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                return String.valueOf(view.getId());
            }
        }

        /**
         * Collects every view of the given type in depth-first order, the start view included,
         * into out and returns that same list.
         */
        private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    find(((ViewGroup) view).getChildAt(i), type, out);
                }
            }
            return out;
        }

        /** The file that a player's descriptor reads (a data source of the form "path@offset"). */
        private static String pathOf(FileDescriptor fd, long offset) {
            try {
                // Reads the descriptor's private int by reflection and resolves the /proc/self/fd
                // link to a file path, which exists on Linux only; any failure falls back to the
                // descriptor's own text, which lengthOf treats as a non-file source.
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))) + "@" + offset;
            } catch (Exception e) {
                return fd + "@" + offset;
            }
        }

        /** A media source's length in ms: a WAV file's own, one second for other media; a missing file fails. */
        private static int lengthOf(String source) {
            int at = source.lastIndexOf('@');
            // Only the text before the last '@' is the path; a source without '@' is opened whole.
            File file = new File(at > 0 ? source.substring(0, at) : source);
            if (!source.startsWith("/")) {
                return 1000; // a URL, or a descriptor that is no file
            }
            try (FileInputStream in = new FileInputStream(file)) {
                // Skips to the offset so a sound stored inside a larger file is read from its own
                // start.
                in.getChannel().position(at > 0 ? Long.parseLong(source.substring(at + 1)) : 0);
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new BufferedInputStream(in));
                // Frames times 1000 over the frame rate: 44100 frames at 22050 Hz give 2000 ms.
                return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
            } catch (UnsupportedAudioFileException e) {
                // Audio the Java sound system cannot parse gets one second, like URLs.
                return 1000;
            } catch (IOException e) {
                throw Session.<RuntimeException>rethrow(e); // setDataSource's own FileNotFoundException
            }
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> E rethrow(Throwable e) throws E {
            throw (E) e;
        }

        /** Splits a line on spaces; "double quotes" keep spaces inside one argument. */
        private static List<String> tokens(String line) {
            List<String> out = new ArrayList<>();
            // A quoted run becomes one token without its quotes, otherwise each run of non-spaces
            // is a token: tap "a b" c gives tap, a b and c.
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                out.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            return out;
        }
    }
}
