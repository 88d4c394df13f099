/*
 * Performs one remote-control action, chosen by the integer kind fixed at construction. run
 * dispatches on kind and delegates each case to the RemoteActivity: sending a command string,
 * opening a dialog, toggling mouse mode, restarting discovery or changing the page. Some dialogs
 * get buttons backed by new instances of other kinds, so actions chain; kind 3, for example, opens
 * buttons for kinds 9, 7 and 13. Any kind not listed, negatives included, sends "NEXT".
 */
package app.remote.ui;

import android.text.InputType;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvadex.remote.RemoteActivity;

public final class RemoteActionRunnable implements Runnable {
  public final int kind;
  public final RemoteActivity activity;

  public RemoteActionRunnable(RemoteActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override public final void run() { switch (kind) {
  // The long press fires only while a repeat is active, with no drag under way and no long press
  // already sent. Setting longPressFired before sending keeps a later run from firing again for
  // the same press. Mouse mode sends CURSOR_LONG, otherwise OK_LONG, and haptic feedback happens
  // only if the mouse panel exists.
  case 0: if (activity.repeatActive && !activity.dragging && !activity.longPressFired) { activity.longPressFired = true; activity.sendCommand(activity.mouseMode ? "CURSOR_LONG" : "OK_LONG"); View mousePanel = activity.mousePanel; if (mousePanel != null) mousePanel.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); } return;
  case 1: activity.sendCommand("VOL_UP"); return;
  case 2: activity.sendCommand("VOL_DOWN"); return;
  case 3: {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(activity.makeButton("SELECCIONAR TV", new RemoteActionRunnable(activity, 9)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(48f)));
    layout.addView(activity.makeButton("BUSCAR / TECLADO", new RemoteActionRunnable(activity, 7)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(48f)));
    layout.addView(activity.makeButton("VINCULAR CON PIN", new RemoteActionRunnable(activity, 13)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(48f)));
    activity.showDialog("OPCIONES DEL CONTROL", layout);
  } return;
  case 4: activity.sendCommand("MUTE"); return;
  case 5: activity.layoutHelper.requestLayout(); return;
  // A PIN is entered only once a device is chosen; with none selected, the device selector opens
  // instead.
  case 6: case 13: if (activity.selectedDevice == null) activity.showSelectorDialog(); else activity.showPinDialog(); return;
  // SEARCH_OPEN is sent to the box before the local search dialog appears. The handler receives
  // kind 0, the search variant.
  case 7: activity.sendCommand("SEARCH_OPEN"); activity.showInputDialog("BUSCAR EN NOVAVISION", "Canal, película, serie o artista", "", "BUSCAR", new ManualConnectHandler(activity, 0)); return;
  case 8: activity.sendCommand("POWER_OFF"); return;
  case 9: activity.showSelectorDialog(); return;
  case 10: {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(activity.createText("Seleccioná primero un campo de texto en el TV Box. Escribí aquí para reemplazar su contenido.", 12, 0xffb1aca0, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(76f)));
    EditText text = new EditText(activity);
    text.setSingleLine(false);
    text.setTextColor(0xfff5f0e5);
    text.setHintTextColor(0xffb1aca0);
    text.setHint("Escribí desde el celular");
    text.setTextSize(18f);
    text.setBackground(activity.rippleBackground(true, 14));
    text.setContentDescription("Texto para campo seleccionado");
    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(90f)));
    // Shared holder for the pending text-send task
    Runnable[] pendingSend = {null};
    text.addTextChangedListener(new DebouncedSearchWatcher(activity, pendingSend, text));
    layout.addView(activity.makeButton("ENVIAR Y CERRAR", new InputDialogTask(activity, pendingSend, text)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(48f)));
    (activity.keyboardDialog = activity.showDialog("TECLADO DEL TV BOX", layout)).setOnDismissListener(new DialogDismissListener(pendingSend, text));
    // The dialog resizes above the soft keyboard and asks for the keyboard to stay visible.
    activity.keyboardDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    text.requestFocus();
    // The task is queued on the field 100 ms later, so it runs after the dialog has been shown and
    // focus requested.
    text.postDelayed(new UiTask(activity, text, 0), 100L);
  } return;
  case 11: activity.sendCommand("BACK"); return;
  case 12: activity.flashLed(); return;
  case 14: activity.setMouseMode(!activity.mouseMode); return;
  case 15: activity.submitPin(); return;
  // The hint shows the expected host:port form; kind 1 routes the entry to manual connection.
  case 16: activity.showInputDialog("CONECTAR POR IP", "192.168.1.100:49771", "", "CONECTAR", new ManualConnectHandler(activity, 1)); return;
  // Discovery is stopped before it is started, making this a restart. The list is then redrawn.
  case 17: activity.stopDiscovery(); activity.startDiscovery(); activity.refreshDeviceList(); return;
  // Renaming needs a selected device. The dialog is prefilled with that device's current label,
  // and the callback receives the device itself.
  case 18: { ServerAddress d = activity.selectedDevice; if (d == null) activity.toast("Elegí un dispositivo primero"); else activity.showInputDialog("NOMBRE DEL TELEVISOR", "TV del living", activity.deviceLabel(d), "GUARDAR", new AliasInputCallback(activity, d)); } return;
  case 19: activity.sendCommand("HOME"); return;
  case 20: activity.sendCommand("APP_HOME"); return;
  // The page index is clamped at zero: 3 becomes 2, but 0 stays 0.
  case 21: activity.pageIndex = Math.max(0, activity.pageIndex - 1); activity.refreshDeviceList(); return;
  case 22: activity.sendCommand("PREV"); return;
  case 23: activity.sendCommand("PLAY_PAUSE"); return;
  default: activity.sendCommand("NEXT");
} } }
