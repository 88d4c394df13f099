package app.remote.ui;

import android.app.Dialog;

/**
 * Kind 0 dismisses the given dialog; any other kind tells the user that
 * service discovery is unavailable.
 */
public final class DismissHintTask implements Runnable {
    public final int kind;
    public final Object target;

    public DismissHintTask(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // The target's type must match the kind: a Dialog for 0, a ServiceDiscoveryListener for
        // any other value, or the cast throws.
        switch (kind) {
            case 0:
                ((Dialog) target).dismiss();
                break;
            default:
                ((ServiceDiscoveryListener) target).activity.statusText.setText("Búsqueda no disponible. " + "Usá Conectar por IP.");
                break;
                }
        }
}
