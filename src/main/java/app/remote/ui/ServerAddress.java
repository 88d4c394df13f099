/*
 * Holds a server's label, host, port and name as immutable fields; displayName shows the label, or
 * host:port when the label is empty.
 */
package app.remote.ui;

public final class ServerAddress {

    public final String label;
    public final String host;
    public final int port;
    public final String name;

    public ServerAddress(String label, String host, int port, String name) {
        this.label = label;
        this.host = host;
        this.port = port;
        this.name = name;
    }

    public final String displayName() {
        return label.isEmpty() ? host + ":" + port : label;
    }
}
