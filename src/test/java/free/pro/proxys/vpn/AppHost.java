/*
 * Shared harness that the Robolectric tests call before building an activity. start brings up the
 * local backend, creates the manifest's content providers, tears down the last test's services,
 * resets ServerConfig's singleton and registers the three bound services. All services live in one
 * static map keyed by class name: service reads it, and idle adds each started service it creates.
 * idle loops the main looper and delivers started intents until both are drained, and waitFor
 * repeats idle while real time passes.
 */
package free.pro.proxys.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.strongswan.android.logic.VpnStateService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.LocalBackend;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.service.LoadDataService;

/**
 * Hosts the app's services the way the device does in one process: Robolectric neither creates a
 * bound service nor runs a started one, so this creates each service once, answers bindService
 * with its real binder, and hands each started intent to its service's onStartCommand. It also
 * runs the local backend the app's URL settings point at.
 */
public final class AppHost {

    /**
     * Being static, the map survives from one test to the next, which is how start finds the
     * previous test's services to destroy.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * Read once at class load, before any test changes the property, so start can restore the
     * default data folder after backendCopy has redirected it.
     */
    private static final String backendData = System.getProperty("backend.data", "stubs/backend/data");

    private AppHost() {
    }

    /**
     * Call before the app binds anything (in a test's @Before). The bound services are created in
     * the order they bind each other.
     */
    public static void start() throws Exception {
        LocalBackend.start(8765);
        System.setProperty("backend.data", backendData);
        // The device creates the manifest's content providers (the SDKs' init providers) at start.
        Application app = RuntimeEnvironment.getApplication();
        // Without GET_PROVIDERS the providers array is not filled; each provider is created by
        // class name under its manifest authority.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // A new test is a new process to the app: the last test's services end, and the app's
        // process-wide ServerConfig starts again from the new preferences.
        for (Service service : services.values()) {
            try {
                service.onDestroy();
            } catch (IllegalArgumentException e) {
                // its receivers went with the last test's application
            }
        }
        services.clear();
        // Sets the private static instance to null, so the last test's ServerConfig is not reused.
        Field instance = ServerConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The order is VpnStateService, AllVpnStateService, LoadDataService; each must be
        // registered before any service whose onCreate binds it is created.
        bindable(VpnStateService.class);
        bindable(AllVpnStateService.class);
        bindable(LoadDataService.class);
    }

    /**
     * Points the local backend, until the next start, at a copy of its data that the test may
     * change.
     */
    public static File backendCopy() throws IOException {
        // Makes a new temporary folder for each call, under target relative to the working
        // directory.
        File data = Files.createTempDirectory(Paths.get("target"), "backend").toFile();
        for (File file : new File(backendData).listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // start sets the property back to the default path, so the redirection lasts only for the
        // current test.
        System.setProperty("backend.data", data.getPath());
        return data;
    }

    private static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        // create runs onCreate once; the binder from this single onBind call is then handed out
        // for every later bindService with this intent.
        Service service = Robolectric.buildService(type, intent).create().get();
        services.put(type.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        // Returns null for a class that was never created, or one that idle destroyed after it
        // stopped itself.
        return (T) services.get(type.getName());
    }

    /**
     * Runs the main looper and the started services until neither has anything left to do.
     */
    public static void idle() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Loops because running a service can post messages or start more services, and looper
        // work can start services in turn.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (intent.getComponent() == null) {
                continue; // another app's service (the SDKs ask Google Play services); not ours to run
            }
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                // A started service that is not yet hosted is created on first use and then kept,
                // so later intents reach the same instance.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            // Every delivery uses flags 0 and startId 1; the return value is ignored, so no
            // restart rule applies.
            service.onStartCommand(intent, 0, 1);
            if (shadowOf(service).isStoppedBySelf()) {
                // the device destroys a started service that stops itself and nothing binds
                service.onDestroy();
                services.remove(name);
            }
        }
    }

    /**
     * Idles until the condition holds, letting background threads (network, pings, engine
     * lookups) and delayed messages run, for at most the given milliseconds of real time. The
     * looper clock moves on with real time, so delays measured with System.currentTimeMillis and
     * with Handler messages agree.
     */
    public static void waitFor(Callable<Boolean> condition, long maxMillis) throws Exception {
        // The deadline is in milliseconds from the monotonic clock, so wall-clock changes neither
        // shorten nor extend it.
        long deadline = System.nanoTime() / 1000000 + maxMillis;
        while (!condition.call()) {
            if (System.nanoTime() / 1000000 > deadline) {
                throw new AssertionError("condition not met in " + maxMillis + " ms");
            }
            // Sleeping lets background threads make progress in real time; idleFor then moves the
            // looper clock by the same 50 ms, which keeps the looper clock in step with real time.
            Thread.sleep(50);
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more idle after success, so work queued by the last step is done before the caller
        // asserts.
        idle();
    }
}
