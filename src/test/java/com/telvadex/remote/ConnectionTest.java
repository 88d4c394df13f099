/*
 * Checks how RemoteActivity finds, chooses, pairs with and reconnects to a TV box, with a new
 * TvBoxStandIn on a free port for each test. Discovery is played by calling the listeners that the
 * app registered with Robolectric's ShadowNsdManager, as the system would. The other tests go
 * through the selector dialog with Remote.connectByIp and wait for the entry Conectar a TelvaDex
 * TV, which appears once the app has reached a box. Results are read from the status line, toasts,
 * the header text and the saved preferences.
 */
package com.telvadex.remote;

import static com.telvadex.remote.Remote.click;
import static com.telvadex.remote.Remote.connectByIp;
import static com.telvadex.remote.Remote.dialog;
import static com.telvadex.remote.Remote.dialogShowing;
import static com.telvadex.remote.Remote.enter;
import static com.telvadex.remote.Remote.screen;
import static com.telvadex.remote.Remote.status;
import static com.telvadex.remote.Remote.view;
import static com.telvadex.remote.Remote.views;
import static com.telvadex.remote.Remote.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.EditText;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import tvbox.TvBoxStandIn;

/** The connection jobs: discovery, choosing a TV, connect by IP, PIN pairing, renaming, reconnect on start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Started before each test and stopped after it, so every test begins unpaired, with a new PIN
     * and id.
     */
    private TvBoxStandIn box;

    @Before
    public void startTvBox() throws Exception {
        box = new TvBoxStandIn(0);
    }

    @After
    public void stopTvBox() {
        box.stop();
    }

    /**
     * Only the name and type are set; host and port are added to the found service just before it
     * is resolved.
     */
    private static NsdServiceInfo service(String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("Sala");
        info.setServiceType(type);
        return info;
    }

    @Test
    public void discoveryListsEachTvBoxItResolves() throws Exception {
        RemoteActivity activity = Remote.start();
        ShadowNsdManager nsd = shadowOf(activity.getSystemService(NsdManager.class));
        // The listener that the app registered for its service type; get(0) needs discovery to
        // have begun during launch.
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_u8kremote._tcp.").get(0);
        NsdServiceInfo other = service("_http._tcp.");
        discovery.onServiceFound(other);
        // A service of another type is not resolved: no resolve listener is registered for it.
        assertNull(nsd.getResolveListeners(other));

        NsdServiceInfo found = service("_u8kremote._tcp.");
        discovery.onServiceFound(found);
        // Host and port are set as the system sets them after resolving, pointing at the running
        // box, before the app's resolve listener is called.
        found.setHost(InetAddress.getLoopbackAddress());
        found.setPort(box.port());
        nsd.getResolveListeners(found).get(0).onServiceResolved(found);
        // The count on the status line rises to one once the app has reached the box.
        waitFor(() -> status(activity).equals("Dispositivos encontrados: 1 · Elegí tu TV"));
        click(screen(activity), "Seleccionar televisor");
        // view asserts that the box is listed; nothing is clicked.
        view(dialog(), "Conectar a TelvaDex TV");
    }

    @Test
    public void failedDiscoveryPointsToIpAndBuscarStartsItAgain() throws Exception {
        RemoteActivity activity = Remote.start();
        NsdManager.DiscoveryListener first = activity.discoveryListener;
        first.onStartDiscoveryFailed("_u8kremote._tcp.", NsdManager.FAILURE_INTERNAL_ERROR);
        waitFor(() -> status(activity).equals("Búsqueda no disponible. Usá Conectar por IP."));
        click(screen(activity), "Seleccionar televisor");
        click(dialog(), "BUSCAR");
        // BUSCAR registers a new listener, and it is the one the NsdManager now holds first, so
        // the failed listener is not reused.
        assertNotSame(first, activity.discoveryListener);
        assertEquals(activity.discoveryListener, shadowOf(activity.getSystemService(NsdManager.class)).getDiscoveryListeners("_u8kremote._tcp.").get(0));
    }

    @Test
    public void selectorOpensFromMenuAndPagesThreeTvs() throws Exception {
        RemoteActivity activity = Remote.start();
        click(screen(activity), "Dispositivos y opciones");
        assertTrue(dialogShowing("SELECCIONÁ TU TV"));

        // Three more boxes make four in the list; they are stopped in finally so that a failed
        // assertion leaves no server running.
        TvBoxStandIn[] more = {new TvBoxStandIn(0), new TvBoxStandIn(0), new TvBoxStandIn(0)};
        try {
            connectByIp(activity, "127.0.0.1:" + box.port());
            for (TvBoxStandIn other : more) {
                connectByIp(activity, "127.0.0.1:" + other.port());
            }
            // Four TVs at three per page give two pages: three entries on page 1 and one on page
            // 2.
            waitFor(() -> !views(dialog(), "1 / 2").isEmpty());
            assertEquals(3, views(dialog(), "Conectar a TelvaDex TV").size());
            click(dialog(), "›");
            assertEquals(1, views(dialog(), "Conectar a TelvaDex TV").size());
            view(dialog(), "2 / 2");
            click(dialog(), "‹");
            view(dialog(), "1 / 2");
            // Choosing an unpaired box puts its name in the header, followed by two spaces and ▾,
            // and opens PIN pairing.
            click(dialog(), "Conectar a TelvaDex TV");
            assertEquals("TelvaDex TV  ▾", activity.headerText.getText().toString());
            assertTrue(dialogShowing("VINCULACIÓN POR PIN"));
        } finally {
            for (TvBoxStandIn other : more) {
                other.stop();
            }
        }
    }

    @Test
    public void connectByIpProbesTheAddressAndRefusesBadEntries() throws Exception {
        RemoteActivity activity = Remote.start();
        connectByIp(activity, "127.0.0.1:" + box.port());
        // The entry appears once the app has reached the box at that address.
        waitFor(() -> !views(dialog(), "Conectar a TelvaDex TV").isEmpty());

        // Each of these is refused with the same toast: an octet above 255, three octets, port 0
        // and an empty entry.
        for (String bad : new String[] {"300.1.1.1", "1.2.3", "1.2.3.4:0", ""}) {
            // Clearing the toasts makes each check see this entry's toast rather than the previous
            // one.
            ShadowToast.reset();
            connectByIp(activity, bad);
            assertEquals(bad, "Introducí una IP local válida", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void connectByIpDefaultsToPort49771() throws Exception {
        // Binds the standard port; creating the server fails if 49771 is already taken.
        TvBoxStandIn standard = new TvBoxStandIn(49771);
        try {
            RemoteActivity activity = Remote.start();
            // No port is given, so the app must use 49771 to reach this box.
            connectByIp(activity, "127.0.0.1");
            waitFor(() -> !views(dialog(), "Conectar a TelvaDex TV").isEmpty());
        } finally {
            standard.stop();
        }
    }

    @Test
    public void pinPairingChecksThePinWithTheTvBox() throws Exception {
        RemoteActivity activity = Remote.start();
        // PIN pairing with no TV chosen opens the selector first.
        click(screen(activity), "Vincular con PIN");
        assertTrue(dialogShowing("SELECCIONÁ TU TV"));
        connectByIp(activity, "127.0.0.1:" + box.port());
        waitFor(() -> !views(dialog(), "Conectar a TelvaDex TV").isEmpty());
        click(dialog(), "Conectar a TelvaDex TV");
        // Choosing the box selects it, but pairing still needs the PIN, as the status line says.
        assertEquals("Seleccionado: 127.0.0.1 · Falta el PIN", status(activity));

        // Three digits are refused with a message that asks for six.
        enter("123", "VINCULAR DISPOSITIVO");
        assertEquals("Ingresá el PIN de seis números de la pantalla de TelvaDex.", activity.pinMessage.getText().toString());
        // Picks a six-digit PIN that differs from the box's, so it is always wrong; the box
        // answers 403 with PIN incorrecto, which appears after No se pudo vincular.
        String wrong = box.pin.equals("000000") ? "111111" : "000000";
        enter(wrong, "VINCULAR DISPOSITIVO");
        waitFor(() -> activity.pinMessage.getText().toString().equals("No se pudo vincular: PIN incorrecto"));
        // The right PIN connects, stores the token under token: plus the box id in the app's
        // preferences and closes the PIN dialog.
        enter(box.pin, "VINCULAR DISPOSITIVO");
        waitFor(() -> activity.connected);
        assertEquals("¡Vinculación correcta! Control listo.", ShadowToast.getTextOfLatestToast());
        assertEquals("Vinculado: 127.0.0.1 · TelvaDex listo", status(activity));
        assertFalse(activity.prefs.getString("token:" + box.id, "").isEmpty());
        assertFalse(activity.pinDialog.isShowing());
    }

    @Test
    public void renamingSetsTheAliasShownForTheTv() throws Exception {
        RemoteActivity activity = Remote.start();
        // Renaming with no TV chosen is refused with a toast.
        click(screen(activity), "Seleccionar televisor");
        click(dialog(), "NOMBRE");
        assertEquals("Elegí un dispositivo primero", ShadowToast.getTextOfLatestToast());

        activity = Remote.startPaired(box);
        click(screen(activity), "Seleccionar televisor");
        click(dialog(), "NOMBRE");
        // The name field starts with the TV's current name.
        assertEquals("TelvaDex TV", Remote.first(dialog(), EditText.class).getText().toString());
        String longName = "TV del living comedor con barra de sonido y luces";
        // The name is trimmed and cut to 45 characters: the 49-character name is kept up to "TV
        // del living comedor con barra de sonido y l".
        enter("  " + longName + " ", "GUARDAR");
        assertEquals(longName.substring(0, 45) + "  ▾", activity.headerText.getText().toString());
        // The selector entry uses the alias as well, as Conectar a followed by the alias.
        view(dialog(), "Conectar a " + longName.substring(0, 45));
        click(dialog(), "NOMBRE");
        // An empty name leaves the alias as it was.
        enter("", "GUARDAR");
        assertEquals(longName.substring(0, 45) + "  ▾", activity.headerText.getText().toString());
    }

    @Test
    public void startReconnectsToTheSavedTvOrTellsItIsGone() throws Exception {
        RemoteActivity activity = Remote.startPaired(box);
        assertEquals("Vinculado: 127.0.0.1 · TelvaDex listo", status(activity));
        // A start that reconnects with the saved token never creates the PIN dialog.
        assertNull(activity.pinDialog);

        // With the box gone, a new start from the same saved pairing reports the TV as not
        // answering.
        box.stop();
        RemoteActivity again = Remote.start();
        waitFor(() -> status(again).equals("TV sin respuesta · Revisá Wi-Fi y el receptor"));
    }
}
