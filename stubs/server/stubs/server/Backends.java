/*
 * Each server starts before its property is set, since url() reads the port bound at start.
 */
package stubs.server;

/**
 * Starts both backend stand-ins on loopback and points the clients at them through their settings
 * (system properties read by AppConfig, ApiServiceGenerator and RbPaySdk).
 */
public class Backends {
    public final AppBackendStub app = new AppBackendStub();
    public final WzBackendStub wz = new WzBackendStub();

    public static Backends start() throws java.io.IOException {
        Backends b = new Backends();
        b.app.start();
        b.wz.start();
        System.setProperty("rczy.api.url", b.app.url());
        System.setProperty("wz.api.url", b.wz.url());
        // the SDK builds its Retrofit once, on first use: the next use takes the new setting
        cn.lorlavel.wzlibrary.api.ApiServiceGenerator.retrofit = null;
        return b;
    }

    public void shutdown() throws java.io.IOException {
        app.shutdown();
        wz.shutdown();
        System.clearProperty("rczy.api.url");
        System.clearProperty("wz.api.url");
    }
}
