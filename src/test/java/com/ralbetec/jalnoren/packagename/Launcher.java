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
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part of a run (not a test): starts Main under Robolectric, prints what the screen
 * holds, then takes one line at a time from standard input and runs it on the main thread.
 * <pre>
 *   &lt;class&gt; &lt;static method&gt; [args...]   a call of the game script (int, float, boolean, String)
 *   key &lt;code&gt;                          a key down and up to Main
 *   broadcast &lt;action&gt;                  a broadcast to the app
 *   phone IDLE|RINGING|OFFHOOK            the phone's call state changes
 *   start &lt;activity class&gt; [name=value]  a screen started by intent, with extras
 *   shot &lt;file.png&gt;                     the top activity drawn to a PNG
 *   back                                  Back on the top activity
 * </pre>
 * At the end of the input Main is finished.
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

        private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        private Application app;
        private Dialog shownDialog;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // the device's media decoder: any source the players are given plays for one second
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            for (String server : SERVERS) {
                Class.forName(server).getMethod("start").invoke(null);
            }
            ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume().visible();
            screens.push(main);
            settle();
            System.out.println("== Main started");
            printScreen(main.get());

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    runLine(tokens(line));
                } catch (Throwable t) {
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("!! " + cause);
                    cause.printStackTrace(System.out);
                }
                settle();
            }
            System.out.println("== end of input: Main finishes");
            main.get().finish();
            settle();
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }

        private void runLine(List<String> t) throws Exception {
            Activity top = screens.peek().get();
            switch (t.get(0)) {
                case "key": {
                    int code = Integer.parseInt(t.get(1));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                }
                case "broadcast":
                    app.sendBroadcast(new Intent(t.get(1)));
                    break;
                case "phone": {
                    String state = t.get(1);
                    int callState = "RINGING".equals(state) ? TelephonyManager.CALL_STATE_RINGING
                            : "OFFHOOK".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
                            : TelephonyManager.CALL_STATE_IDLE;
                    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
                    Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    intent.putExtra(TelephonyManager.EXTRA_STATE, state);
                    app.sendBroadcast(intent);
                    break;
                }
                case "start": {
                    Intent intent = new Intent(app, Class.forName(t.get(1)));
                    for (String extra : t.subList(2, t.size())) {
                        int eq = extra.indexOf('=');
                        putExtra(intent, extra.substring(0, eq), extra.substring(eq + 1));
                    }
                    top.startActivity(intent);
                    break;
                }
                case "shot": {
                    View root = top.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(t.get(1))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("shot of " + top.getClass().getSimpleName() + " written to " + t.get(1));
                    break;
                }
                case "back":
                    top.onBackPressed();
                    break;
                default:
                    callStatic(t);
            }
        }

        /** A static call of the game script, arguments converted as the Lua bridge converts them. */
        private void callStatic(List<String> t) throws Exception {
            Class<?> cls = Class.forName(t.get(0));
            List<String> args = t.subList(2, t.size());
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(t.get(1)) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(types[i], args.get(i));
                    }
                    Object result = m.invoke(null, values);
                    System.out.println("returned: " + (m.getReturnType() == void.class ? "(void)" : result));
                    return;
                }
            }
            throw new NoSuchMethodException(t.get(0) + "." + t.get(1) + " with " + args.size() + " arguments");
        }

        private static Object convert(Class<?> type, String value) {
            if (type == int.class || type == Integer.class) return Integer.parseInt(value);
            if (type == float.class || type == Float.class) return Float.parseFloat(value);
            if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
            return value;
        }

        private static void putExtra(Intent intent, String name, String value) {
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                intent.putExtra(name, value.substring(1, value.length() - 1));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name, value);
            }
        }

        /** Runs the main looper (and a second of its clock), then any started screen or service. */
        private void settle() throws Exception {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int round = 0; round < 20; round++) {
                looper.idle();
                Thread.sleep(25);
                looper.idleFor(Duration.ofMillis(50));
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
                closeFinishedScreens();
                Dialog dialog = ShadowDialog.getLatestDialog();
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
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }

        private void closeFinishedScreens() {
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = screens.pop();
                done.pause().stop().destroy();
                System.out.println("== " + done.get().getClass().getSimpleName() + " closed");
                screens.peek().restart().resume();
            }
        }

        private static String describe(Intent intent) {
            StringBuilder sb = new StringBuilder();
            sb.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
            if (intent.getData() != null) sb.append(" data=").append(intent.getData());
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
            StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() > 0) {
                try {
                    sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Exception e) {
                    sb.append(" #").append(view.getId());
                }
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

        /** Splits a line on spaces; "double quotes" keep spaces inside one argument. */
        private static List<String> tokens(String line) {
            List<String> out = new ArrayList<>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                out.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            return out;
        }
    }
}
