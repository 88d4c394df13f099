/*
 * Drives RemoteActivity under Robolectric against a TvBoxStandIn HTTP server in the same process,
 * and checks which commands reach it, in what order and at what moments. Each test gets a new box
 * on a free port before it runs and stops it afterwards. Remote.startPaired pairs and connects
 * first, so the box accepts the commands. The main looper clock moves only through Remote.idleFor,
 * which lets repeat delays, holds and text pauses be checked between two exact times. Remote.sent
 * waits for the app's sending to finish before reading the box, and touch keeps one down time per
 * gesture.
 */
package com.telvadex.remote;

import static com.telvadex.remote.Remote.click;
import static com.telvadex.remote.Remote.dialog;
import static com.telvadex.remote.Remote.dialogShowing;
import static com.telvadex.remote.Remote.enter;
import static com.telvadex.remote.Remote.idleFor;
import static com.telvadex.remote.Remote.screen;
import static com.telvadex.remote.Remote.sent;
import static com.telvadex.remote.Remote.status;
import static com.telvadex.remote.Remote.view;
import static com.telvadex.remote.Remote.views;
import static com.telvadex.remote.Remote.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tvbox.TvBoxStandIn;

/** The command jobs: keys, dial pad, touchpad, mouse mode, search, keyboard, settings and pause. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * The box in use; a test that restarts the box assigns the new one here so stopTvBox reaches
     * it.
     */
    private TvBoxStandIn box;
    /**
     * Time of the latest ACTION_DOWN, reused as the down time of every later event of that
     * gesture; it stays 0 until a first press.
     */
    private long downTime;

    @Before
    public void startTvBox() throws Exception {
        // Port 0 lets the system pick a free port, which tests read back through box.port().
        box = new TvBoxStandIn(0);
    }

    @After
    public void stopTvBox() {
        box.stop();
    }

    private void touch(View view, int action, float x, float y) {
        // With Robolectric's paused looper this clock moves only with idleFor, so event times line
        // up with the delays the tests step through.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Dispatched straight to the view rather than through the window, so x and y are
        // coordinates inside that view.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    private JSONObject last() {
        // The latest body the box took, for fields such as dx, dy or text; callers call sent first
        // so the list is up to date, and an empty list throws.
        return box.received.get(box.received.size() - 1);
    }

    @Test
    public void keysAndPosterCardsSendTheirCommands() throws Exception {
        // Each label is matched exactly against text or content description anywhere on the
        // screen; the 17 clicks run in this order, so their commands must come back in the same
        // order.
        RemoteActivity activity = Remote.startPaired(box);
        String[] keys = {"Confirmar", "Atrás", "Inicio", "Inicio TelvaDex", "Anterior", "Reproducir o pausar", "Siguiente", "Subir volumen",
                "Bajar volumen", "Silencio", "Apagar TV Box", "TV en vivo", "Películas", "Series", "Videos musicales", "Sports", "Adultos"};
        for (String key : keys) {
            click(screen(activity), key);
        }
        // The LED is checked at a glow of exactly 1, with the clock moved only the 16 ms per click
        // that Remote.click lets pass.
        assertEquals(1f, activity.ledView.glow, 0f);
        for (String key : new String[] {"Confirmar", "Anterior", "Siguiente"}) {
            // Long presses go through performLongClick rather than a timed touch, so no hold delay
            // is involved.
            view(screen(activity), key).performLongClick();
        }
        // The first 17 names answer the clicks one for one; the last three are the long presses:
        // Confirmar gives OK_LONG, Anterior CH_DOWN and Siguiente CH_UP.
        assertEquals(Arrays.asList("OK", "BACK", "HOME", "APP_HOME", "PREV", "PLAY_PAUSE", "NEXT", "VOL_UP", "VOL_DOWN", "MUTE", "POWER_OFF",
                "LIVE", "MOVIES", "SERIES", "MUSIC", "SPORTS", "ADULT", "OK_LONG", "CH_DOWN", "CH_UP"), sent(activity, box));
        // Of the two category cards clicked last, only the later one, Adultos, stays selected.
        assertTrue(view(screen(activity), "Adultos").isSelected());
        assertFalse(view(screen(activity), "Sports").isSelected());
    }

    @Test
    public void keysNeedAChosenPairedAnsweringTvBox() throws Exception {
        // Three refusals in turn: no TV chosen, a TV chosen but not paired, and a paired TV that
        // no longer accepts the token or no longer answers.
        RemoteActivity fresh = Remote.start();
        click(screen(fresh), "Confirmar");
        assertEquals("Primero seleccioná un televisor", ShadowToast.getTextOfLatestToast());

        Remote.connectByIp(fresh, "127.0.0.1:" + box.port());
        waitFor(() -> !views(dialog(), "Conectar a TelvaDex TV").isEmpty());
        // Choosing the box and going back leaves it chosen but without a token, so the next key
        // opens PIN pairing instead of sending.
        click(dialog(), "Conectar a TelvaDex TV");
        click(dialog(), "VOLVER AL CONTROL");
        click(screen(fresh), "Confirmar");
        assertTrue(dialogShowing("VINCULACIÓN POR PIN"));

        RemoteActivity activity = Remote.startPaired(box);
        int port = box.port();
        // A new box on the same port starts with an empty token set, so the token saved by
        // startPaired now gets a 401 with this error text, which the app shows as a toast.
        box.stop();
        box = new TvBoxStandIn(port);
        click(screen(activity), "Confirmar");
        waitFor(() -> "Token no válido: vinculá de nuevo".equals(ShadowToast.getTextOfLatestToast()));

        // With the box stopped nothing answers on that port, and the status line reports the TV as
        // not answering.
        box.stop();
        click(screen(activity), "Confirmar");
        waitFor(() -> status(activity).equals("TV sin respuesta · Revisá Wi-Fi y el receptor"));
    }

    @Test
    public void dialPadSendsAtOnceAndRepeatsWhileHeld() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        View up = view(screen(activity), "Arriba");
        // Pressing Arriba sends one UP at once, on ACTION_DOWN, before the clock moves.
        touch(up, MotionEvent.ACTION_DOWN, 60, 60);
        assertEquals("UP", activity.lastCommand);
        assertEquals(1, sent(activity, box).size());
        // At 320 ms after the press there is still one command, at 360 ms there are two: the first
        // repeat falls between them.
        idleFor(320);
        assertEquals(1, sent(activity, box).size());
        idleFor(40);
        assertEquals(2, sent(activity, box).size());
        // At 515 ms there are three, so the second repeat falls between 360 and 515 ms after the
        // press.
        idleFor(155);
        assertEquals(Collections.nCopies(3, "UP"), sent(activity, box));
        touch(up, MotionEvent.ACTION_UP, 60, 60);
        // Releasing ends the repeats: a full second later the count is still 3.
        idleFor(1000);
        assertEquals(3, sent(activity, box).size());
    }

    @Test
    public void touchpadTapsLongPressesAndSwipes() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        View pad = activity.mousePanel;
        // A 100 ms tap sends OK; a press held 700 ms sends OK_LONG. Both are checked only after
        // their releases.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        idleFor(100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        idleFor(700);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Arrays.asList("OK", "OK_LONG"), sent(activity, box));

        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // Ten moves of 10 px take the finger 100 px to the right, which sends one RIGHT during the
        // swipe.
        for (int step = 1; step <= 10; step++) {
            touch(pad, MotionEvent.ACTION_MOVE, 100 + 10 * step, 100);
        }
        assertEquals(Arrays.asList("OK", "OK_LONG", "RIGHT"), sent(activity, box));
        // Holding the finger still at the end repeats the direction: 360 ms later a second RIGHT
        // has arrived.
        idleFor(360);
        assertEquals(Arrays.asList("OK", "OK_LONG", "RIGHT", "RIGHT"), sent(activity, box));
        touch(pad, MotionEvent.ACTION_UP, 200, 100);
        // After the release no further command comes within a second.
        idleFor(1000);
        assertEquals(4, sent(activity, box).size());
    }

    @Test
    public void mouseModeMovesTheCursorAndClicks() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        // Turning mouse mode on changes the pad's label and hint; the pad then sends cursor
        // commands instead of keys.
        click(screen(activity), "Activar modo mouse");
        assertEquals("MOUSE", activity.padLabel.getText().toString());
        assertEquals("TOQUE = CLIC · MANTENER = FAVORITO", activity.hintText.getText().toString());
        View pad = activity.mousePanel;
        idleFor(40);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 100);
        // The first move shows the cursor and sends one CURSOR_MOVE; a 20 px move right gives dx
        // 29, so movement is scaled by 1.45.
        assertEquals(Arrays.asList("CURSOR_SHOW", "CURSOR_MOVE"), sent(activity, box));
        assertEquals(29.0, last().getDouble("dx"), 0.01);
        // A second move at the same instant is held back rather than sent.
        touch(pad, MotionEvent.ACTION_MOVE, 130, 110);
        assertEquals(2, sent(activity, box).size());
        // After 32 ms the next move is sent with what built up since the last send: x went from
        // 120 to 140 and y from 100 to 110, so dx is 20 × 1.45 = 29 and dy is 10 × 1.45 = 14.5.
        idleFor(32);
        touch(pad, MotionEvent.ACTION_MOVE, 140, 110);
        assertEquals(3, sent(activity, box).size());
        assertEquals(29.0, last().getDouble("dx"), 0.01);
        assertEquals(14.5, last().getDouble("dy"), 0.01);
        // With the finger down and still, nothing comes for 100 ms, but by 180 ms one more
        // CURSOR_MOVE has gone out without any touch event.
        idleFor(100);
        assertEquals(3, sent(activity, box).size());
        idleFor(80);
        assertEquals(4, sent(activity, box).size());
        assertEquals("CURSOR_MOVE", last().getString("cmd"));
        // The release ends the sends: none come in the next 500 ms.
        touch(pad, MotionEvent.ACTION_UP, 140, 110);
        idleFor(500);
        assertEquals(4, sent(activity, box).size());

        // A quick tap gives CURSOR_TAP and a 700 ms hold gives CURSOR_LONG. Turning mouse mode off
        // then sends CURSOR_HIDE and restores the directional pad's label.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        idleFor(700);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        click(screen(activity), "Desactivar modo mouse");
        // subList skips the four commands from the moves above.
        assertEquals(Arrays.asList("CURSOR_TAP", "CURSOR_LONG", "CURSOR_HIDE"), sent(activity, box).subList(4, 7));
        assertEquals("Pad direccional", activity.padLabel.getText().toString());
    }

    @Test
    public void searchOpensOnTheTvAndSendsTheTrimmedText() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        // Opening search sends SEARCH_OPEN at once, before any text is entered.
        click(screen(activity), "Buscar en TelvaDex");
        assertTrue(dialogShowing("BUSCAR EN NOVAVISION"));
        // The text has spaces on both sides and must reach the box trimmed, in a second command,
        // SEARCH.
        enter("  Matrix  ", "BUSCAR");
        assertEquals(Arrays.asList("SEARCH_OPEN", "SEARCH"), sent(activity, box));
        assertEquals("Matrix", last().getString("text"));
    }

    @Test
    public void keyboardSendsTextOnceItRestsAndOnClose() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        click(screen(activity), "Escribir en campo seleccionado");
        EditText field = (EditText) view(dialog(), "Texto para campo seleccionado");
        // Three changes with no clock move between them: only the last text is sent.
        field.setText("h");
        field.setText("ho");
        field.setText("hola");
        // At 140 ms after the last change nothing is sent, at 170 ms one TEXT_INPUT is, so the
        // text goes out once it has rested for a time between those two.
        idleFor(140);
        assertTrue(sent(activity, box).isEmpty());
        idleFor(30);
        assertEquals(Arrays.asList("TEXT_INPUT"), sent(activity, box));
        assertEquals("hola", last().getString("text"));
        field.setText("hola mundo");
        // The closing button sends the current text at once, without waiting for it to rest; the
        // half second after it shows no second send of the same change.
        click(dialog(), "ENVIAR Y CERRAR");
        idleFor(500);
        assertEquals(Arrays.asList("TEXT_INPUT", "TEXT_INPUT"), sent(activity, box));
        assertEquals("hola mundo", last().getString("text"));
        assertFalse(activity.keyboardDialog.isShowing());
    }

    @Test
    public void settingsEntriesOpenTheirDialogs() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        click(screen(activity), "Opciones del control");
        String[][] entries = {{"SELECCIONAR TV", "SELECCIONÁ TU TV"}, {"BUSCAR / TECLADO", "BUSCAR EN NOVAVISION"}, {"VINCULAR CON PIN", "VINCULACIÓN POR PIN"}};
        for (String[] entry : entries) {
            // Each entry must open its dialog, and VOLVER AL CONTROL must lead back to the
            // settings dialog so the loop can go on from there.
            click(dialog(), entry[0]);
            assertTrue(entry[1], dialogShowing(entry[1]));
            click(dialog(), "VOLVER AL CONTROL");
            assertTrue(dialogShowing("OPCIONES DEL CONTROL"));
        }
        // Of the three entries, only the one that opens the search dialog sends a command.
        assertEquals(Arrays.asList("SEARCH_OPEN"), sent(activity, box));
    }

    @Test
    public void leavingTheAppStopsARunningRepeat() throws Exception {
        Remote.savePairing(box);
        // Uses launch instead of startPaired so the test holds the controller and can pause the
        // activity.
        ActivityController<RemoteActivity> controller = Remote.launch();
        RemoteActivity activity = controller.get();
        waitFor(() -> activity.connected);
        touch(view(screen(activity), "Derecha"), MotionEvent.ACTION_DOWN, 60, 60);
        // The activity is paused while Derecha is still held, with no ACTION_UP, and the repeat
        // must stop: after a second only the first RIGHT has arrived.
        controller.pause();
        idleFor(1000);
        List<String> sent = sent(activity, box);
        assertEquals(Arrays.asList("RIGHT"), sent);
    }
}
