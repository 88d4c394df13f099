/*
 * Launches RemoteActivity with no TV saved and checks the remote screen it builds: the header and
 * status texts, every key found by content description, the logo bitmap and the background source.
 * A second test draws the power key's icon with native graphics and reads one pixel to check the
 * shape of the ring. Neither test starts a TV box.
 */
package com.telvadex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import app.remote.ui.IconView;
import app.remote.ui.RemoteBackgroundDrawable;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: Robolectric launches RemoteActivity from the manifest and the remote screen is built. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchBuildsTheRemoteScreenWithItsImages() {
        // No TV is saved, so the header asks for a TV and the status line shows the search.
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        assertEquals("SELECCIONAR TV  ▾", activity.headerText.getText().toString());
        assertEquals("Buscando televisores TELVADEX...", activity.statusText.getText().toString());
        View root = activity.getWindow().getDecorView();
        for (String description : new String[] {"Dispositivos y opciones", "Opciones del control", "Seleccionar televisor", "Vincular con PIN",
                "Buscar en TelvaDex", "Apagar TV Box", "Escribir en campo seleccionado", "Confirmar", "Atrás", "Activar modo mouse", "Inicio",
                "Inicio TelvaDex", "Anterior", "Reproducir o pausar", "Siguiente", "Subir volumen", "Bajar volumen", "Silencio", "Panel MOUSE",
                "Arriba", "Abajo", "Izquierda", "Derecha", "TV en vivo", "Películas", "Series", "Videos musicales", "Sports", "Adultos"}) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches content descriptions ignoring case and by containment,
            // which is looser than the exact match of Remote.views.
            root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertFalse(description, found.isEmpty());
        }
        ArrayList<View> logo = new ArrayList<>();
        root.findViewsWithText(logo, "Logo oficial TELVADEX Latino", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Fails unless the logo is an ImageView holding a BitmapDrawable whose bitmap has loaded.
        assertNotNull(((BitmapDrawable) ((ImageView) logo.get(0)).getDrawable()).getBitmap());
        // The background of layoutHelper must be a RemoteBackgroundDrawable with its source set.
        assertNotNull(((RemoteBackgroundDrawable) activity.layoutHelper.getBackground()).source);
    }

    /** The power key shows a ring open at the top with the bar standing in the gap: nothing is drawn beside the bar inside the ring. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void powerKeyDrawsARingOpenAtTheTop() {
        // NATIVE graphics mode makes the Canvas draw real pixels, which this test reads back.
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        IconView power = (IconView) Remote.view(Remote.screen(activity), "Apagar TV Box");
        // Sized to the laid-out view; a view with zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(power.getWidth(), power.getHeight(), Bitmap.Config.ARGB_8888);
        // The icon alone, without the key's background.
        power.onDraw(new Canvas(bitmap));
        // The icon's 48-unit grid is centred in the view and fits its shorter side.
        float scale = Math.min(power.getWidth(), power.getHeight()) / 48f;
        int centreX = power.getWidth() / 2;
        int centreY = power.getHeight() / 2;
        // Samples the point 3.5 units right of centre and 5 units up and keeps its alpha byte; for
        // a 96 × 96 view the scale is 2 and the pixel is (55, 38).
        int beside = bitmap.getPixel(Math.round(centreX + 3.5f * scale), Math.round(centreY - 5 * scale)) >>> 24;
        // An alpha below 128 means the point is mostly transparent.
        assertTrue("gap beside the bar is filled: alpha " + beside, beside < 128);
    }
}
