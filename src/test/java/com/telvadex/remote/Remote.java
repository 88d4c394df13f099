/*
 * Starts RemoteActivity under Robolectric and works its screen as a user does, finding views by
 * their exact text or content description. launch pauses the Choreographer, so frames, animations
 * and posted delays advance only when a test moves the main looper clock through idleFor, click or
 * waitFor. waitFor joins the two clocks: it steps the looper in 16 ms frames while real time
 * passes for the app's worker threads and the HTTP server. savePairing must run before the
 * activity starts, because it writes the preferences the activity reads at start. sent waits on
 * the app's commandExecutor before it reads what the box took.
 */
package com.telvadex.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.remote.ui.ServerAddress;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import tvbox.TvBoxStandIn;

/** Test helper: starts the app under Robolectric and works its screen as a user does, by labels. */
public final class Remote {
    private Remote() {
    }

    /** Starts the app; its clock moves only when a test moves it, animations included. */
    public static ActivityController<RemoteActivity> launch() {
        // Set before the activity is built, so its first layout and any animation already wait for
        // the looper clock.
        ShadowChoreographer.setPaused(true);
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(RemoteActivity.class).setup();
    }

    public static RemoteActivity start() {
        return launch().get();
    }

    /** Starts the app with the TV box saved as last chosen and already paired, and waits until it is connected. */
    public static RemoteActivity startPaired(TvBoxStandIn box) throws Exception {
        savePairing(box);
        RemoteActivity activity = start();
        // Returns once the app reports itself connected after reaching the box with the saved
        // token.
        waitFor(() -> activity.connected);
        return activity;
    }

    /** Pairs with the TV box and saves it as the last chosen TV, as an earlier run of the app leaves it. */
    public static void savePairing(TvBoxStandIn box) throws Exception {
        // Pairs through the app's own postJson with the box's PIN and takes the token from the
        // answer, so the saved token is one the box accepts.
        JSONObject pairing = RemoteActivity.postJson(new ServerAddress("", "127.0.0.1", box.port(), ""), "/pair", new JSONObject().put("pin", box.pin), null);
        // The file name and keys must match what RemoteActivity reads; commit writes at once, so
        // the next launch sees the values.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("u8k_remote_devices", 0);
        prefs.edit().putString("last_selected", box.id).putString("last_host", "127.0.0.1").putInt("last_port", box.port())
                .putString("last_name", box.name).putString("token:" + box.id, pairing.getString("token")).commit();
    }

    /** Enters the address under POR IP in the selector, opening the selector first when it is closed. */
    public static void connectByIp(RemoteActivity activity, String address) {
        // selectorDialog is null until the selector is first opened.
        if (activity.selectorDialog == null || !activity.selectorDialog.isShowing()) {
            click(screen(activity), "Seleccionar televisor");
        }
        // POR IP and CONECTAR are each looked up in whichever dialog is on top at that step.
        click(dialog(), "POR IP");
        enter(address, "CONECTAR");
    }

    /** Runs the main looper, a frame at a time, until the condition holds, while the app's worker threads and the TV box go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The bound is 20 s of real time, because the app's threads and the box run on the wall
        // clock while the looper clock moves only here.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each turn first runs a 16 ms frame so that results posted from other threads are
            // handled, then tests the condition; a condition that already holds still costs one
            // frame.
            idleFor(16);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the other threads real time before the next frame.
            Thread.sleep(10);
        }
    }

    /** Moves the app's clock on, running what was posted for that time. */
    public static void idleFor(long millis) {
        // Runs every task due up to the clock plus millis, in time order, including tasks posted
        // while these run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static View screen(RemoteActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog on top: the latest one still showing. */
    public static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The shown list keeps dialogs after they are dismissed, so it is walked from newest to
        // oldest and the first dialog still showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog showing");
    }

    public static boolean dialogShowing(String title) {
        return !views(dialog(), title).isEmpty();
    }

    /** The views under root whose content description or text is exactly the label. */
    public static List<View> views(View root, String label) {
        List<View> found = new ArrayList<>();
        // Only whole-string matches count; String.valueOf turns a missing description into the
        // text null, so a label of null would match such views.
        if (label.equals(String.valueOf(root.getContentDescription())) || root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        // Depth first, root before its children, so the results follow layout order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), label));
            }
        }
        return found;
    }

    public static View view(View root, String label) {
        List<View> found = views(root, label);
        assertTrue("no view " + label, !found.isEmpty());
        // The first match in that order; any later matches are ignored.
        return found.get(0);
    }

    /** Clicks the view and lets one frame pass, so that a dialog it opens is laid out and attached. */
    public static void click(View root, String label) {
        view(root, label).performClick();
        // Also runs what the click posted for the next 16 ms.
        idleFor(16);
    }

    /** Types into the latest dialog's field and presses its button. */
    public static void enter(String text, String button) {
        // The first field in the topmost dialog; a dialog without a field throws a
        // NullPointerException. The button is looked up afterwards in whatever dialog is then on
        // top.
        first(dialog(), EditText.class).setText(text);
        click(dialog(), button);
    }

    public static <T extends View> T first(View root, Class<T> type) {
        // Depth-first search for the first view of the type, root included; returns null when
        // there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String status(RemoteActivity activity) {
        return activity.statusText.getText().toString();
    }

    /** The commands the TV box has taken, in order, once all that the app has sent so far has arrived. */
    public static List<String> sent(RemoteActivity activity, TvBoxStandIn box) throws Exception {
        // Runs main-thread work first so that the commands it hands to commandExecutor are queued,
        // then waits on an empty task submitted after them, and idles again so any answer posted
        // back is handled.
        shadowOf(Looper.getMainLooper()).idle();
        activity.commandExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return commands(box);
    }

    public static List<String> commands(TvBoxStandIn box) {
        List<String> commands = new ArrayList<>();
        // The box's server thread adds to this list, and iterating a synchronized list needs its
        // lock; optString gives an empty string for a body without cmd.
        synchronized (box.received) {
            for (JSONObject command : box.received) {
                commands.add(command.optString("cmd"));
            }
        }
        return commands;
    }
}
