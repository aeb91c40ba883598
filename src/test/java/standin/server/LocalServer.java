package standin.server;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Points the app at a stand-in server for tests and examples: the one named by sdk.base.url when
 * given, else one started in-process on a free port with stubs/server/data.
 */
public final class LocalServer {
    private static StandInServer server;

    private LocalServer() {
    }

    /** The in-process server, or null when sdk.base.url names one started elsewhere. */
    public static synchronized StandInServer ensureStarted() {
        if (server == null && System.getProperty("sdk.base.url") == null) {
            try {
                server = new StandInServer(Paths.get("stubs/server/data"));
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String base = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("sdk.base.url", base);
            System.setProperty("ns.base.url", base + "ad-sdk/");
            System.setProperty("ns.test.file.url", base + "ad-sdk/files/lufei.jpeg");
        }
        return server;
    }
}
