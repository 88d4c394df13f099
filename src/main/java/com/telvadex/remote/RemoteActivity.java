/*
 * Builds a full-screen remote-control screen, lays out its controls at fixed coordinates through
 * layoutHelper, and talks to a chosen device with JSON POSTs over HTTP. Devices come from network
 * service discovery or from the last selection saved in SharedPreferences. They are kept in the
 * devices map and picked from a paged selector dialog. Each device's saved token, under "token:"
 * plus its displayName, gates every command: without it the PIN dialog opens instead. Commands run
 * one at a time on commandExecutor, device checks and pairing run on workerPool, and view updates
 * stay on the main thread. Gesture state lives in shared fields that cancelPending resets.
 */
package com.telvadex.remote;

import app.remote.ui.ServerAddress;
import app.remote.ui.RemoteBackgroundDrawable;
import app.remote.ui.RoundedButtonDrawable;
import app.remote.ui.GlowDotView;
import app.remote.ui.RemoteLayout;
import app.remote.ui.IconView;
import app.remote.ui.ActionCallback;
import app.remote.ui.RemoteActionRunnable;
import app.remote.ui.RemoteTouchListener;
import app.remote.ui.ActionClickListener;
import app.remote.ui.LongClickListener;
import app.remote.ui.DeviceTask;
import app.remote.ui.SourceClickListener;
import app.remote.ui.AnimationUpdateListener;
import app.remote.ui.InputDialogTask;
import app.remote.ui.EditorActionListener;
import app.remote.ui.PopupDismissListener;
import app.remote.ui.ButtonClickListener;
import app.remote.ui.CommandTask;
import app.remote.ui.FocusAnimationListener;
import app.remote.ui.TouchScaleListener;
import app.remote.ui.FocusSelectListener;
import app.remote.ui.PairTask;
import app.remote.ui.DismissHintTask;
import app.remote.ui.IndexAdvancer;
import app.remote.ui.RepeatingInputTask;
import app.remote.ui.ServiceDiscoveryListener;

import com.telvadex.remote.premiumtest.R;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteActivity extends Activity {
    /**
     * SharedPreferences file name. The same file also holds per-device keys "token:" and "alias:"
     * followed by the device's displayName.
     */
    private static final String PREFS = "u8k_remote_devices";
    private static final String LAST_SELECTED = "last_selected";
    private static final String LAST_HOST = "last_host";
    private static final String LAST_PORT = "last_port";
    private static final String LAST_NAME = "last_name";

    /**
     * Assigned in onCreate before anything reads it; refreshHeader, deviceLabel and
     * dispatchCommand all assume it is non-null.
     */
    public SharedPreferences prefs;
    /**
     * Keyed by displayName, so a device with an existing displayName replaces the older entry.
     * Insertion order fixes the order of rows in the selector pages. Every access in this class is
     * wrapped in synchronized (devices).
     */
    public final LinkedHashMap<String, ServerAddress> devices = new LinkedHashMap<>();

    /**
     * Null means no device is chosen. Callers copy it into a local first, so one call keeps a
     * single target even if the selection changes meanwhile.
     */
    public ServerAddress selectedDevice;
    /**
     * Set to false on every new selection and updated by markDeviceState. refreshHeader shows the
     * ready state only when this is true and a token exists.
     */
    public boolean connected = false;
    public boolean mouseMode = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean repeatActive;
    public boolean holdActive;

    public float dragStartX, dragStartY;
    public float accumX, accumY;

    public boolean cursorRepeatArmed = false;
    /**
     * Volatile, so a bump from resetCommandQueue on the main thread is seen by other threads
     * reading it.
     */
    public volatile int commandSeq = 0;
    public String pendingCommand = "";
    public String lastCommand = "";
    public float touchStartX, touchStartY;
    public boolean dragging;
    public boolean longPressFired;
    public long lastCommandTime;
    public boolean commandPending;

    public NsdManager nsdManager;
    public ServiceDiscoveryListener discoveryListener;
    public WifiManager.MulticastLock multicastLock;

    /**
     * Three threads for device checks and pairing, so a slow check does not block a PIN
     * submission. Both executors are shut down in onDestroy.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(3);
    /**
     * A single thread runs queued CommandTasks strictly in submission order, so two quick presses
     * cannot reach the device out of order.
     */
    public final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * These three instances are posted to and removed from mainHandler by identity. Posting a new
     * instance instead would keep removeCallbacks in cancelPending and resetCommandQueue from
     * cancelling it.
     */
    public final RepeatingInputTask repeatTask = new RepeatingInputTask(this, 0);
    public final RepeatingInputTask holdTask = new RepeatingInputTask(this, 1);
    public final RemoteActionRunnable longPressTask = new RemoteActionRunnable(this, 0);

    public RemoteLayout layoutHelper;
    public TextView headerText;
    public TextView statusText;
    public TextView statusDot;
    public GlowDotView ledView;
    public ValueAnimator ledAnimator;
    public IconView mouseButton;
    public FrameLayout mousePanel;
    public FrameLayout dialPad;
    public TextView padLabel;
    public TextView hintText;
    public Dialog selectorDialog;
    public Dialog pinDialog;
    public LinearLayout pinLayout;
    public TextView pinMessage;
    public EditText pinInput;
    public Dialog keyboardDialog;
    public LinearLayout deviceListLayout;
    /**
     * Zero-based page of the selector list. refreshDeviceList clamps it to the last page when the
     * list shrinks.
     */
    public int pageIndex = 0;
    public FrameLayout selectedView;

    /** Reads a JSON response body of at most 8 KiB and closes the stream. */
    public static JSONObject readJson(InputStream stream) throws IOException, JSONException {
        // getErrorStream can return null when the server sent no body, which lands here and
        // becomes an IOException rather than a NullPointerException.
        if (stream == null) {
            throw new IOException("Sin respuesta");
        }
        // Try-with-resources closes the stream on every path, including the size-limit throw.
        try (InputStream input = stream) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
                // Checked after each chunk of up to 1024 bytes. A body of exactly 8192 bytes
                // passes and 8193 bytes fails, so at most 9216 bytes are buffered before the
                // throw.
                if (buffer.size() > 8192) {
                    throw new IOException("Respuesta inválida");
                }
            }
            // An empty body reaches this point as an empty string, which JSONObject rejects with a
            // JSONException.
            return new JSONObject(buffer.toString("UTF-8"));
        }
    }

    public static JSONObject postJson(ServerAddress device, String path, JSONObject body, String token) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + device.host + ":" + device.port + path).openConnection();
        connection.setConnectTimeout(1300);
        connection.setReadTimeout(1900);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // A null token omits the header entirely, while an empty string is still sent as an empty
        // header value.
        if (token != null) {
            connection.setRequestProperty("X-U8K-Token", token);
        }
        try {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(bytes);
            }
            // Status codes of 400 and above are read from the error stream, so the server's JSON
            // error body is parsed instead of getInputStream throwing.
            return readJson(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
        } finally {
            // Runs whether writing, reading or parsing failed, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    /**
     * Builds every view in a fixed order; later steps depend on earlier ones. prefs and the header
     * and status views must exist before refreshHeader and startDiscovery run, because those touch
     * them without null checks. Numeric arguments to addFrame are x, y, width and height as the
     * helper methods below name them.
     */
    @Override public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setNavigationBarColor(Color.rgb(0x08, 0x09, 0x0D));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Must come before refreshHeader and the restore block below, which both read prefs.
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        // Created and set as the content view before any addFrame call, since every control is
        // placed through it.
        layoutHelper = new RemoteLayout(this, this);
        layoutHelper.setWillNotDraw(false);
        setContentView(layoutHelper);

        ImageView logo = new ImageView(this);
        // A maxSize of 900 lets the decoded logo keep a longest side of up to 1800 pixels.
        loadImage(logo, R.drawable.logo_ultra8kott_latino, 900);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription("Logo oficial TELVADEX Latino");
        layoutHelper.addFrame(logo, 184, 8, 559, 125);
        addLabel("—  C O N T R O L   R E M O T O  —", 249, 127, 442, 35, false);

        addRoundButton("MENU", "Dispositivos y opciones", 35, 24, 115, 113, new RemoteActionRunnable(this, 9));
        addRoundButton("SETTINGS", "Opciones del control", 799, 24, 113, 113, new RemoteActionRunnable(this, 3));
        // Assigned here; until then flashLed returns early.
        ledView = new GlowDotView(this);
        ledView.setContentDescription("LED de transmisión del control remoto");
        layoutHelper.addFrame(ledView, 745, 51, 40, 40);

        FrameLayout hero = new FrameLayout(this);
        hero.setBackground(rippleBackground(false, 28));
        hero.setContentDescription("Seleccionar televisor");
        hero.setFocusable(true);
        hero.setClickable(true);
        hero.setOnClickListener(new ActionClickListener(this, 0));
        attachFocusHandlers(hero);
        layoutHelper.addFrame(hero, 39, 175, 540, 127);

        headerText = createText("SELECCIONAR TV  ▾", 16, Color.rgb(0xF5, 0xF0, 0xE5), true);
        headerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerText.setSingleLine(true);
        headerText.setEllipsize(TextUtils.TruncateAt.END);
        layoutHelper.putTextSize(headerText, 30);
        headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.addFrame(headerText, 76, 189, 375, 48);

        statusText = createText("Buscando televisores TELVADEX...", 11, Color.rgb(0xB1, 0xAC, 0xA0), false);
        statusText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        statusText.setSingleLine(true);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        layoutHelper.putTextSize(statusText, 24);
        statusText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.addFrame(statusText, 88, 246, 350, 35);

        statusDot = createText("●", 18, Color.rgb(0xB3, 0xB3, 0xB3), true);
        layoutHelper.putTextSize(statusDot, 30);
        statusDot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.addFrame(statusDot, 65, 243, 33, 38);

        addRoundButton("LINK", "Vincular con PIN", 467, 181, 106, 118, new RemoteActionRunnable(this, 6));
        addRoundButton("SEARCH", "Buscar en TelvaDex", 590, 181, 106, 118, new RemoteActionRunnable(this, 7));
        addRoundButton("POWER", "Apagar TV Box", 700, 181, 106, 118, new RemoteActionRunnable(this, 8));
        addRoundButton("KEYBOARD", "Escribir en campo seleccionado", 810, 181, 106, 118, new RemoteActionRunnable(this, 10));

        addPosterCard(R.drawable.ic_live_tv_gold, "TV en vivo", "LIVE", 26);
        addPosterCard(R.drawable.ic_movies_gold, "Películas", "MOVIES", 176);
        addPosterCard(R.drawable.ic_series_gold, "Series", "SERIES", 326);
        addPosterCard(R.drawable.ic_music_videos_gold, "Videos musicales", "MUSIC", 476);
        addPosterCard(R.drawable.ic_sports_gold, "Sports", "SPORTS", 626);
        addPosterCard(R.drawable.ic_adult_gold, "+18", "ADULT", 776);

        dialPad = new FrameLayout(this);
        dialPad.setBackground(new RemoteBackgroundDrawable(this, 0));
        dialPad.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dialPad.setContentDescription("Rueda direccional de cuatro botones");
        layoutHelper.addFrame(dialPad, 220, 523, 501, 501);
        addDirectionButton("UP", "Arriba", 409, 528, "UP");
        addDirectionButton("LEFT", "Izquierda", 220, 711, "LEFT");
        addDirectionButton("RIGHT", "Derecha", 599, 711, "RIGHT");
        addDirectionButton("DOWN", "Abajo", 409, 894, "DOWN");

        // OK takes both a click and a long-click listener, and shares the round tag and focus
        // handling with the icon buttons.
        TextView ok = createText("OK", 28, Color.rgb(0xFF, 0xD5, 0x7F), true);
        ok.setBackground(rippleBackground(false, 48));
        ok.setTag("round");
        ok.setContentDescription("Confirmar");
        ok.setElevation(dp(9));
        ok.setFocusable(true);
        ok.setOnClickListener(new ActionClickListener(this, 1));
        ok.setOnLongClickListener(new LongClickListener(this, 0));
        attachFocusHandlers(ok);
        layoutHelper.addFrame(ok, 371, 678, 198, 198);

        addRoundKeyButton("BACK", "Atrás", 29, 530, 168, 133, new RemoteActionRunnable(this, 11));
        // Kept in a field so setMouseMode can restyle it and change its description.
        mouseButton = addRoundKeyButton("MOUSE", "Activar modo mouse", 744, 530, 168, 133, new RemoteActionRunnable(this, 14));
        addRoundKeyButton("HOME", "Inicio", 260, 1047, 173, 113, new RemoteActionRunnable(this, 19));
        addRoundKeyButton("APP_HOME", "Inicio TelvaDex", 508, 1047, 173, 113, new RemoteActionRunnable(this, 20));
        addLabel("TV Box", 260, 1135, 173, 24, true);
        addLabel("TelvaDex", 508, 1135, 173, 24, true);

        // PREV and NEXT get an additional long-click listener on top of the click action set in
        // createIconButton.
        IconView routePrev = addRoundKeyButton("PREV", "Anterior", 17, 690, 181, 126, new RemoteActionRunnable(this, 22));
        routePrev.setOnLongClickListener(new LongClickListener(this, 1));
        addRoundKeyButton("PLAY", "Reproducir o pausar", 17, 830, 181, 126, new RemoteActionRunnable(this, 23));
        IconView routeNext = addRoundKeyButton("NEXT", "Siguiente", 17, 970, 181, 126, new RemoteActionRunnable(this, 24));
        routeNext.setOnLongClickListener(new LongClickListener(this, 2));
        addRoundKeyButton("VOL+", "Subir volumen", 743, 690, 181, 126, new RemoteActionRunnable(this, 1));
        addRoundKeyButton("VOL−", "Bajar volumen", 743, 830, 181, 126, new RemoteActionRunnable(this, 2));
        addRoundKeyButton("MUTE", "Silencio", 743, 970, 181, 126, new RemoteActionRunnable(this, 4));

        mousePanel = new FrameLayout(this);
        mousePanel.setBackground(rippleBackground(false, 25));
        mousePanel.setContentDescription("Panel MOUSE");
        mousePanel.setFocusable(true);
        mousePanel.setClickable(true);
        // Touch on the panel goes to RemoteTouchListener variant 0, unlike focusable buttons,
        // which use variant 1 through attachFocusHandlers.
        mousePanel.setOnTouchListener(new RemoteTouchListener(this, 0));
        layoutHelper.addFrame(mousePanel, 26, 1180, 889, 465);

        IconView movingCursor = new IconView(this, "CURSOR");
        movingCursor.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.addFrame(movingCursor, 410, 1280, 121, 121);

        padLabel = createText("Pad direccional", 16, Color.rgb(0xF1, 0xC8, 0x5B), true);
        padLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.putTextSize(padLabel, 33);
        layoutHelper.addFrame(padLabel, 240, 1410, 461, 48);
        hintText = createText("Toque rápido = OK", 11, Color.rgb(0xB1, 0xAC, 0xA0), false);
        hintText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.putTextSize(hintText, 24);
        layoutHelper.addFrame(hintText, 260, 1467, 421, 50);

        // The cursor is decorative, so it must not take clicks or focus away from the mouse panel
        // beneath it.
        movingCursor.setClickable(false);
        movingCursor.setFocusable(false);

        // selectedDevice is still null here, so this shows the "no device" header and status text.
        refreshHeader();
        // Posted rather than run directly, so it runs after the layout has been attached and
        // measured.
        layoutHelper.post(new RemoteActionRunnable(this, 5));

        // Each missing key falls back to an empty string or port 0, and those defaults fail the
        // check below.
        String lastSelected = prefs.getString(LAST_SELECTED, "");
        String lastHost = prefs.getString(LAST_HOST, "");
        int lastPort = prefs.getInt(LAST_PORT, 0);
        String lastToken = prefs.getString("token:" + lastSelected, "");

        // All four must hold: a name, a host, a port in 1..65535 and a saved token for that name.
        // A device saved on port 8080 but never paired is not restored, so the user picks it again
        // from the selector.
        if (!lastSelected.isEmpty() && !lastHost.isEmpty() && lastPort >= 1 && lastPort <= 65535 && !lastToken.isEmpty()) {
            selectedDevice = new ServerAddress(lastSelected, lastHost, lastPort, prefs.getString(LAST_NAME, "TelvaDex TV"));
            // Adds the restored device to the list so it shows in the selector before discovery
            // finds it again.
            synchronized (devices) { devices.put(selectedDevice.displayName(), selectedDevice); }
            refreshHeader();
            ServerAddress device = selectedDevice;
            // Checks the restored device off the main thread.
            workerPool.execute(new DeviceTask(this, device, 0));
        }

        // Discovery runs even when a device was restored, so other devices keep appearing in the
        // list.
        startDiscovery();
    }

    @Override public final void onDestroy() {
        // Pending handler callbacks are removed first so none fire on a dying activity.
        // shutdownNow then interrupts any running command or check. Open dialogs are dismissed so
        // their windows do not outlive the activity.
        cancelPending();
        stopDiscovery();
        if (ledAnimator != null) ledAnimator.cancel();
        commandExecutor.shutdownNow(); workerPool.shutdownNow();
        if (selectorDialog != null) selectorDialog.dismiss();
        if (pinDialog != null) pinDialog.dismiss();
        super.onDestroy();
    }
    /**
     * Stops repeat, hold and long-press callbacks so no input keeps firing while the screen is not
     * in front.
     */
    @Override public final void onPause() { cancelPending(); super.onPause(); }

    /**
     * Does nothing without a selected device or while the dialog is already showing. Otherwise it
     * recreates pinLayout, pinMessage and pinInput; submitPin reads those fields, so it only works
     * after this has run.
     */
    public final void showPinDialog() {
        if (selectedDevice == null) return;
        if (pinDialog != null && pinDialog.isShowing()) return;
        pinLayout = new LinearLayout(this); pinLayout.setOrientation(LinearLayout.VERTICAL);
        pinMessage = createText("Ingresá el PIN que aparece en TelvaDex TV", 13, Color.rgb(0xF5, 0xF0, 0xE5), false); pinMessage.setMaxLines(3);
        pinLayout.addView(pinMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(62)));
        TextView device = createText(deviceLabel(selectedDevice) + " · VINCULACIÓN LOCAL", 11, Color.rgb(0xF1, 0xC8, 0x5B), true);
        pinLayout.addView(device, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(32)));
        // The number input type and the LengthFilter of 6 limit entry to six digits typed from the
        // keypad. Pasted text is still checked again in submitPin.
        pinInput = new EditText(this); pinInput.setSingleLine(true); pinInput.setTextColor(Color.rgb(0xF5, 0xF0, 0xE5)); pinInput.setHintTextColor(Color.rgb(0xB1, 0xAC, 0xA0)); pinInput.setTextSize(30); pinInput.setLetterSpacing(0.25f); pinInput.setGravity(Gravity.CENTER); pinInput.setHint("000000"); pinInput.setBackground(rippleBackground(true, 16)); pinInput.setInputType(InputType.TYPE_CLASS_NUMBER); pinInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6) }); pinInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinInput.setOnEditorActionListener(new EditorActionListener(this));
        pinLayout.addView(pinInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(64)));
        Button pair = makeButton("VINCULAR DISPOSITIVO", new RemoteActionRunnable(this, 15)); pair.setBackground(rippleBackground(true, 16)); pinLayout.addView(pair, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52)));
        TextView info = createText("PIN de 6 cifras · Válido durante 2 minutos", 11, Color.rgb(0xB1, 0xAC, 0xA0), false);
        pinLayout.addView(info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(34)));
        // ADJUST_RESIZE shrinks the dialog when the keyboard opens, so the input and the pair
        // button stay visible.
        pinDialog = showDialog("VINCULACIÓN POR PIN", pinLayout); pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * trim() drops surrounding spaces, then the regex demands exactly six digits. For example, "
     * 123456 " passes, while "12345" and "12a456" show the error text and refocus the input
     * without starting PairTask.
     */
    public final void submitPin() {
        ServerAddress device = selectedDevice; if (device == null) { toast("Primero seleccioná un televisor"); return; }
        String pin = pinInput.getText().toString().trim();
        if (!pin.matches("[0-9]{6}")) { pinMessage.setText("Ingresá el PIN de seis números de la pantalla de TelvaDex."); pinInput.requestFocus(); return; }
        pinMessage.setText("Verificando PIN...");
        // The device captured above goes to PairTask, so the PIN pairs with the device selected
        // when it was submitted.
        workerPool.execute(new PairTask(this, pin, device));
    }

    public final void showSelectorDialog() {
        // Only one selector instance stays open. The new deviceListLayout replaces the field, so
        // refreshDeviceList fills the dialog that is actually visible.
        if (selectorDialog != null && selectorDialog.isShowing()) selectorDialog.dismiss();
        LinearLayout panel = new LinearLayout(this); panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(createText("Tu celular y TelvaDex TV en la misma red", 12, Color.rgb(0xB1, 0xAC, 0xA0), false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(30)));
        deviceListLayout = new LinearLayout(this); deviceListLayout.setOrientation(LinearLayout.VERTICAL); panel.addView(deviceListLayout);
        LinearLayout actions = new LinearLayout(this); actions.setOrientation(LinearLayout.HORIZONTAL); actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.addView(makeButton("POR IP", new RemoteActionRunnable(this, 16)), new LinearLayout.LayoutParams(0, dp(48), 1)); actions.addView(makeButton("BUSCAR", new RemoteActionRunnable(this, 17)), new LinearLayout.LayoutParams(0, dp(48), 1)); actions.addView(makeButton("NOMBRE", new RemoteActionRunnable(this, 18)), new LinearLayout.LayoutParams(0, dp(48), 1));
        panel.addView(actions); selectorDialog = showDialog("SELECCIONÁ TU TV", panel); selectorDialog.setOnDismissListener(new PopupDismissListener(this));
        // Fills the new, empty list right away from the current devices map.
        refreshDeviceList();
    }

    /**
     * Plain key commands carry no argument, zero coordinates and code -1. flashLed gives visual
     * feedback before the command is queued.
     */
    public final void sendCommand(String command) {
        flashLed();
        dispatchCommand(command, null, 0f, 0f, -1);
    }

    /**
     * The token is looked up for each call instead of being cached, so a token saved by pairing
     * takes effect on the next press. With no device the user gets a toast; with no token the PIN
     * dialog opens and nothing is sent.
     */
    public final void dispatchCommand(String command, String argument, float x, float y, int code) {
        ServerAddress device = selectedDevice;
        if (device == null) {
            toast("Primero seleccioná un televisor");
            return;
        }
        String token = prefs.getString("token:" + device.displayName(), "");
        if (token.isEmpty()) {
            showPinDialog();
            return;
        }
        // The timestamp is taken on the calling thread at press time, before the command waits in
        // the queue.
        long time = SystemClock.uptimeMillis();
        commandExecutor.execute(new CommandTask(this, code, command, time, argument, x, y, device, token));
    }

    /**
     * cancelPending runs first so repeats or holds started in the old mode stop. CURSOR_SHOW or
     * CURSOR_HIDE goes to the currently selected device. The null checks let this run before the
     * views exist.
     */
    public final void setMouseMode(boolean enabled) {
        cancelPending();
        mouseMode = enabled;
        flashLed();
        sendCommand(enabled ? "CURSOR_SHOW" : "CURSOR_HIDE");
        if (mousePanel != null) {
            mousePanel.setSelected(enabled);
            mousePanel.setBackground(rippleBackground(enabled, 25));
        }
        if (mouseButton != null) {
            mouseButton.setSelected(enabled);
            mouseButton.setBackground(rippleBackground(enabled, 48));
            mouseButton.setContentDescription(enabled ? "Desactivar modo mouse" : "Activar modo mouse");
        }
        if (hintText != null) {
            hintText.setText(enabled ? "TOQUE = CLIC · MANTENER = FAVORITO" : "DESLIZÁ = FLECHAS · MANTENER = FAVORITO");
        }
        if (padLabel != null) {
            padLabel.setText(enabled ? "MOUSE" : "Pad direccional");
        }
    }

    /**
     * Bumping commandSeq starts a new sequence number. Clearing pendingCommand and commandPending
     * drops any command that was waiting, and repeatTask is removed from the handler.
     */
    public final void resetCommandQueue() {
        commandSeq++;
        mainHandler.removeCallbacks(repeatTask);
        pendingCommand = "";
        commandPending = false;
    }

    /**
     * Clears hold, long-press and repeat state and zeroes the drag accumulators. It then calls
     * resetCommandQueue, so a single call cancels every kind of pending input.
     */
    public final void cancelPending() {
        holdActive = false;
        Handler handler = mainHandler;
        handler.removeCallbacks(longPressTask);
        handler.removeCallbacks(holdTask);
        repeatActive = false;
        accumY = 0f;
        accumX = 0f;
        resetCommandQueue();
    }

    /**
     * stopServiceDiscovery throws when the listener is not registered, for example after a failed
     * start; that and any release error are ignored. Both fields are nulled, so a second call only
     * clears null fields.
     */
    public final void stopDiscovery() {
        NsdManager manager = nsdManager;
        if (manager != null) {
            ServiceDiscoveryListener listener = discoveryListener;
            if (listener != null) {
                try {
                    manager.stopServiceDiscovery(listener);
                } catch (Exception ignored) {
                }
            }
        }
        discoveryListener = null;
        WifiManager.MulticastLock lock = multicastLock;
        if (lock != null) {
            try {
                if (lock.isHeld()) {
                    lock.release();
                }
            } catch (Exception ignored) {
            }
        }
        multicastLock = null;
    }

    /**
     * The button is built before the dialog exists, so the one-element holder array lets
     * InputDialogTask reach the dialog later. It is filled at once after showDialog, before any
     * click can happen.
     */
    public final void showInputDialog(String title, String hint, String text, String buttonLabel, ActionCallback callback) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setTextColor(Color.rgb(0xF5, 0xF0, 0xE5));
        input.setHintTextColor(Color.rgb(0xB1, 0xAC, 0xA0));
        input.setTextSize(16);
        input.setHint(hint);
        input.setText(text);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setBackground(rippleBackground(true, 14));
        input.setPadding(dp(12), 0, dp(12), 0);
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(58)));
        Dialog[] holder = new Dialog[1];
        layout.addView(makeButton(buttonLabel, new InputDialogTask(callback, input, holder)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52)));
        holder[0] = showDialog(title, layout);
        holder[0].getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public final void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Applies a reachability result only while the activity is alive. The device must still be the
     * selected one, matching on name, host and port, so a late result for an earlier selection
     * changes nothing. It touches views, so it must run on the main thread.
     */
    public final void markDeviceState(ServerAddress device, boolean reachable) {
        if (!isFinishing() && !isDestroyed()) {
            if (selectedDevice != null && selectedDevice.displayName().equals(device.displayName()) && selectedDevice.host.equals(device.host) && selectedDevice.port == device.port) {
                connected = reachable;
                refreshHeader();
                if (!reachable) {
                    statusText.setText("TV sin respuesta · Revisá Wi-Fi y el receptor");
                    statusDot.setTextColor(Color.rgb(0xB1, 0xAC, 0xA0));
                }
            }
        }
    }

    /**
     * A saved alias overrides the device's own name; the alias key uses displayName, like the
     * token key.
     */
    public final String deviceLabel(ServerAddress device) {
        return prefs.getString("alias:" + device.displayName(), device.name);
    }

    /**
     * Replaces any focus and touch listener the view had before; callers that need other touch
     * handling must set theirs afterwards.
     */
    public final void attachFocusHandlers(View view) {
        view.setOnFocusChangeListener(new FocusAnimationListener(this));
        view.setOnTouchListener(new RemoteTouchListener(this, 1));
    }

    /**
     * The action is wrapped in ActionClickListener variant 2. The button also gets the shared
     * focus and touch handlers through attachFocusHandlers.
     */
    public final Button makeButton(String label, Runnable action) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(label);
        button.setTextColor(Color.rgb(0xF1, 0xC8, 0x5B));
        button.setTextSize(12);
        button.setBackground(rippleBackground(false, 14));
        button.setPadding(dp(4), 0, dp(4), 0);
        button.setOnClickListener(new ActionClickListener(action, 2));
        attachFocusHandlers(button);
        return button;
    }

    /**
     * The field is cleared before the view is reset, so a second call returns at the null check.
     * The view goes back to the plain radius-15 background and animates to scale 1 over 160 ms.
     */
    public final void clearSelectedView() {
        View view = selectedView;
        if (view == null) {
            return;
        }
        selectedView = null;
        view.setSelected(false);
        view.clearFocus();
        view.setBackground(rippleBackground(false, 15));
        view.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(160L).start();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. With density 2.75, dp(9) is
     * 24.75 + 0.5 = 25.25, which gives 25.
     */
    public final int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lights the transmission LED and fades it out; always runs on the main thread. */
    public final void flashLed() {
        if (ledView == null) {
            return;
        }
        // Calls from worker threads are reposted to the UI thread and return, since views and
        // animators must only be touched there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new RemoteActionRunnable(this, 12));
            return;
        }
        // A running fade is cancelled so a new flash always restarts from full glow instead of two
        // animators competing.
        ValueAnimator animator = ledAnimator;
        if (animator != null) {
            animator.cancel();
        }
        GlowDotView led = ledView;
        led.glow = 1f;
        led.invalidate();
        // The keyframes 1, 1, 0 hold the value at 1 for the first half of the animated fraction
        // and then fall to 0. DecelerateInterpolator reshapes that fraction over the 460 ms.
        ledAnimator = ValueAnimator.ofFloat(1f, 1f, 0f);
        ledAnimator.setDuration(460L);
        ledAnimator.setInterpolator(new DecelerateInterpolator());
        ledAnimator.addUpdateListener(new AnimationUpdateListener(this));
        ledAnimator.start();
    }

    /**
     * A new drawable is built on every call, so views never share background state. Ripples use a
     * translucent color with alpha 0x44 and no mask.
     */
    public final RippleDrawable rippleBackground(boolean highlighted, int radius) {
        return new RippleDrawable(ColorStateList.valueOf(Color.argb(0x44, 0x9E, 0x6B, 0x25)), new RoundedButtonDrawable(this, highlighted, radius), null);
    }

    /**
     * The action runs through ButtonClickListener variant 0 rather than being set as the click
     * handler directly.
     */
    public final IconView createIconButton(String icon, String description, Runnable action) {
        IconView button = new IconView(this, icon);
        button.setContentDescription(description);
        button.setFocusable(true);
        button.setClickable(true);
        button.setBackground(rippleBackground(false, 14));
        button.setOnClickListener(new ButtonClickListener(this, action, 0));
        attachFocusHandlers(button);
        return button;
    }

    /** Decodes a drawable resource, halving the sample size until it fits twice the given size. */
    public final void loadImage(ImageView view, int resId, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits within twice maxSize. For a
        // 3000-pixel side and maxSize 900, 3000 > 1800 sets the sample to 2, and 1500 <= 1800
        // stops the loop, so the bitmap decodes at half size.
        while (true) {
            int largest = Math.max(options.outWidth, options.outHeight);
            int sampleSize = options.inSampleSize;
            if (largest / sampleSize <= maxSize * 2) {
                break;
            }
            options.inSampleSize = sampleSize * 2;
        }
        options.inJustDecodeBounds = false;
        view.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId, options));
    }

    public final TextView createText(String text, int size, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return view;
    }

    /**
     * Same as addRoundKeyButton except that the view is not returned.
     */
    public final void addRoundButton(String icon, String description, float x, float y, float width, float height, Runnable action) {
        View button = createIconButton(icon, description, action);
        button.setTag("round");
        button.setBackground(rippleBackground(false, 48));
        layoutHelper.addFrame(button, x, y, width, height);
    }

    public final IconView addRoundKeyButton(String icon, String description, float x, float y, float width, float height, Runnable action) {
        IconView button = createIconButton(icon, description, action);
        button.setTag("round");
        button.setBackground(rippleBackground(false, 48));
        layoutHelper.addFrame(button, x, y, width, height);
        return button;
    }

    /**
     * Cards sit on one row at y 323 with a size of 140 by 174, and only x changes between callers.
     * The icon's 22 dp bottom margin leaves room for the 22 dp caption pinned to the bottom. The
     * source string goes to SourceClickListener.
     */
    public final void addPosterCard(int imageRes, String label, String source, float x) {
        FrameLayout card = new FrameLayout(this);
        card.setClipChildren(false);
        card.setClipToPadding(false);
        card.setBackground(rippleBackground(false, 25));
        card.setElevation(dp(4));
        // The ADULT card gets its own accessibility description instead of its visible label.
        card.setContentDescription("ADULT".equals(source) ? "Adultos" : label);
        card.setFocusable(true);
        card.setClickable(true);
        ImageView icon = new ImageView(this);
        loadImage(icon, imageRes, 380);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setPadding(dp(4), dp(2), dp(4), 0);
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = dp(22);
        card.addView(icon, params);
        TextView caption = createText(label, 8, Color.rgb(0xF5, 0xF0, 0xE5), false);
        caption.setIncludeFontPadding(false);
        layoutHelper.putTextSize(caption, 22);
        caption.setMaxLines(2);
        caption.setGravity(Gravity.CENTER);
        caption.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        card.addView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(22), Gravity.BOTTOM));
        card.setOnClickListener(new SourceClickListener(this, card, source));
        attachFocusHandlers(card);
        layoutHelper.addFrame(card, x, 323, 140, 174);
    }

    public final void addLabel(String text, float x, float y, float width, float height, boolean bold) {
        TextView label = createText(text, 12, Color.rgb(0xF1, 0xC8, 0x5B), bold);
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        layoutHelper.putTextSize(label, 18);
        layoutHelper.addFrame(label, x, y, width, height);
    }

    /**
     * Every dialog gets the same frame: a heading, the caller's content, and a button that closes
     * it. Window background, dim and size are applied after show(). Width is the screen width
     * minus 24 dp, capped at 420 dp. For example, 1080 pixels at density 3 gives min(1008, 1260),
     * so 1008.
     */
    public final Dialog showDialog(String title, LinearLayout content) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setPadding(dp(20), dp(18), dp(20), dp(18));
        frame.setBackground(rippleBackground(false, 24));
        TextView heading = createText(title, 18, Color.rgb(0xF1, 0xC8, 0x5B), true);
        heading.setLetterSpacing(0.06f);
        frame.addView(heading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(42)));
        frame.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        frame.addView(makeButton("VOLVER AL CONTROL", new DismissHintTask(dialog, 0)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44)));
        dialog.setContentView(frame);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.82f);
        dialog.getWindow().setLayout(Math.min(getResources().getDisplayMetrics().widthPixels - dp(24), dp(420)), WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Direction buttons carry their command string into the click, touch and focus listeners. They
     * do not use attachFocusHandlers, so their touch handling is TouchScaleListener alone.
     */
    public final void addDirectionButton(String icon, String description, float x, float y, String command) {
        View button = new IconView(this, icon);
        button.setContentDescription(description);
        button.setFocusable(true);
        button.setClickable(true);
        button.setTag("dial");
        button.setOnClickListener(new ButtonClickListener(this, command, 1));
        button.setOnTouchListener(new TouchScaleListener(this, command));
        button.setOnFocusChangeListener(new FocusSelectListener(this, command));
        layoutHelper.addFrame(button, x, y, 122, 122);
    }

    /**
     * Shows three states: no device, paired with a saved token, or selected without a PIN. A
     * paired device reads as ready only when connected is true. The dot turns green only in that
     * ready state. statusText is used without a null check, so this must run after onCreate
     * creates it.
     */
    public final void refreshHeader() {
        headerText.setText(selectedDevice == null ? "SELECCIONAR TV  ▾" : deviceLabel(selectedDevice) + "  ▾");
        boolean paired = selectedDevice != null && !prefs.getString("token:" + selectedDevice.displayName(), "").isEmpty();
        statusText.setText(selectedDevice == null ? "Buscando televisores TELVADEX..."
                : paired
                ? connected ? "Vinculado: " + selectedDevice.host + " · TelvaDex listo"
                : "Vinculación guardada · Comprobando conexión"
                : "Seleccionado: " + selectedDevice.host + " · Falta el PIN");
        TextView dot = statusDot;
        if (dot != null) {
            dot.setTextColor(paired && connected ? Color.rgb(0x98, 0xD9, 0xAE) : Color.rgb(0xF1, 0xC8, 0x5B));
        }
    }

    /**
     * Saves only the address fields; the token is stored separately under its own key. apply()
     * writes asynchronously.
     */
    public final void saveLastDevice(ServerAddress device) {
        prefs.edit().putString(LAST_SELECTED, device.displayName()).putString(LAST_HOST, device.host).putInt(LAST_PORT, device.port)
                .putString(LAST_NAME, device.name).apply();
    }

    /** Rebuilds the device list in the selector dialog, three devices per page. */
    public final void refreshDeviceList() {
        // Returns until showSelectorDialog has created the list container.
        if (deviceListLayout == null) {
            return;
        }
        deviceListLayout.removeAllViews();
        ArrayList<ServerAddress> entries;
        // The values are copied under the lock, so building rows never iterates the live map.
        synchronized (devices) {
            entries = new ArrayList<>(devices.values());
        }
        // An empty list shows the searching message. The loop below then adds nothing and pages
        // stays 1.
        if (entries.isEmpty()) {
            deviceListLayout.addView(createText("Buscando dispositivos…\nAbrí CONTROL Wi-Fi en TelvaDex TV", 13, Color.rgb(0xF5, 0xF0, 0xE5), false),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(90)));
        }
        int size = entries.size();
        // Rounds up: 7 devices give (7 + 2) / 3 = 3 pages, and 0 devices still give 1.
        int pages = Math.max(1, (size + 2) / 3);
        // If devices disappeared while a later page was open, this drops back to the last page
        // that still exists. For example, index 2 with 2 pages becomes 1.
        pageIndex = Math.min(pageIndex, pages - 1);
        // Shows at most three rows. Page 1 of seven devices shows indices 3 to 5, and page 2 shows
        // only index 6.
        for (int index = pageIndex * 3; index < Math.min(size, (pageIndex + 1) * 3); index++) {
            ServerAddress device = entries.get(index);
            // Matches by displayName only, the same key used for tokens and aliases.
            boolean selected = selectedDevice != null && selectedDevice.displayName().equals(device.displayName());
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(5), dp(8), dp(5));
            row.setBackground(rippleBackground(selected, 15));
            row.addView(new IconView(this, "TV"), new LinearLayout.LayoutParams(dp(38), dp(40)));
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = createText(deviceLabel(device), 14, Color.rgb(0xF5, 0xF0, 0xE5), true);
            name.setGravity(Gravity.LEFT);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            column.addView(name);
            TextView detail = createText((selected ? "SELECCIONADO" : "DISPONIBLE") + " · " + device.host, 10, Color.rgb(0xF1, 0xC8, 0x5B), false);
            detail.setGravity(Gravity.LEFT);
            column.addView(detail);
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            row.setFocusable(true);
            row.setContentDescription("Conectar a " + deviceLabel(device));
            row.setOnClickListener(new ButtonClickListener(this, device, 2));
            attachFocusHandlers(row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(66));
            params.setMargins(0, dp(4), 0, dp(4));
            deviceListLayout.addView(row, params);
        }
        // The previous and next controls appear only when there is more than one page;
        // IndexAdvancer receives the page count.
        if (pages > 1) {
            LinearLayout navigation = new LinearLayout(this);
            navigation.setOrientation(LinearLayout.HORIZONTAL);
            navigation.setGravity(Gravity.CENTER_VERTICAL);
            navigation.addView(makeButton("‹", new RemoteActionRunnable(this, 21)), new LinearLayout.LayoutParams(dp(52), dp(40)));
            navigation.addView(createText((pageIndex + 1) + " / " + pages, 12, Color.rgb(0xB1, 0xAC, 0xA0), false),
                    new LinearLayout.LayoutParams(0, dp(40), 1f));
            navigation.addView(makeButton("›", new IndexAdvancer(this, pages)), new LinearLayout.LayoutParams(dp(52), dp(40)));
            deviceListLayout.addView(navigation);
        }
    }

    /**
     * The multicast lock is not reference counted, so one release in stopDiscovery frees it
     * however many times it was acquired. It is taken before discovery starts. If any step throws,
     * the status line reports the failure and the remaining fields keep whatever was set before
     * the failure.
     */
    public final void startDiscovery() {
        if (selectedDevice == null) {
            statusText.setText("Buscando televisores TELVADEX...");
        }
        try {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                multicastLock = wifi.createMulticastLock("u8k-remote-discovery");
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
            }
            nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            discoveryListener = new ServiceDiscoveryListener(this);
            nsdManager.discoverServices("_u8kremote._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        } catch (Exception exception) {
            statusText.setText("No se pudo iniciar la búsqueda. Conectá por IP.");
        }
    }

    /**
     * Mouse mode is turned off while the old device is still selected, so CURSOR_HIDE goes to the
     * device being left. The new selection starts disconnected and is persisted. If it has no
     * token, the PIN dialog opens; otherwise a background check runs.
     */
    public final void selectDevice(ServerAddress device) {
        clearSelectedView();
        if (mouseMode) {
            setMouseMode(false);
        }
        selectedDevice = device;
        connected = false;
        saveLastDevice(device);
        refreshHeader();
        if (prefs.getString("token:" + device.displayName(), "").isEmpty()) {
            showPinDialog();
        } else {
            workerPool.execute(new DeviceTask(this, device, 0));
        }
    }
}
