/*
 * Sets up the app process. A security provider for the local certificate keystore is registered
 * when the class loads. onCreate then sets up crash reporting, utilities and an HTTP client with
 * no retries and 15-second timeouts, and turns logging off. Only when the process name is
 * "free.pro.proxys.vpn" does it build the activity list, the log paths, the event-bus
 * subscription, a one-time certificate import and the server and ad configs. Bus events then
 * either finish every tracked activity or reload the ad config on the main thread.
 */
package free.pro.proxys.vpn.app;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.free.ads.AdManager;
import com.free.ads.event.AdConfigLoadedEvent;
import com.free.ads.event.FinishActivityEvent;
import com.free.base.BaseActivity;
import com.free.base.BaseApplication;
import com.free.base.util.AssetReader;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.config.ServerConfig;

import io.fabric.sdk.android.Fabric;

import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.security.CertificateUtils;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class App extends BaseApplication {

    static {
        // A static block runs when the class loads, before onCreate, so the provider is in place
        // before the certificate import below.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    /**
     * Key of the shared-preference flag that makes the certificate import run only once.
     */
    public static final String HAS_IMPORT_CER = "has_import_cer";

    public static String disconnectLogPath;
    public static String connectLogPath;

    @Override
    public void finishAllActivity() {
        // The null check matters in any process where onCreate did not assign the list.
        if (activityList != null && !activityList.isEmpty()) {
            Iterator<BaseActivity> iterator = activityList.iterator();
            while (iterator.hasNext()) {
                BaseActivity next = iterator.next();
                Logger.d("finishedActivityName = " + next.getClass().getName());
                next.finish();
                // Removing through the iterator empties the list as it goes and does not break the
                // loop.
                iterator.remove();
            }
        }
    }


    /**
     * Finds this process's name by matching its pid against the running processes. It returns ""
     * when the list is null, empty or has no match, so onCreate then skips the main-process setup.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager
                .getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) return "";
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static boolean isAppForeground() {
        // Counts above zero mean foreground. The cast assumes the global context is this
        // application.
        return ((BaseApplication) Utils.getContext()).getAppCount() > 0;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Utils.init(this);
        OkGo.init(this);
        Logger.i("Application onCreate");
        // Timeouts are in milliseconds, so 15000 is 15 seconds for connect, read and write. A
        // retry count of 0 means each request is tried once.
        OkGo.getInstance()
                .setRetryCount(0)
                .setConnectTimeout(15000L)
                .setReadTimeOut(15000L)
                .setWriteTimeOut(15000L);
        Logger.init().logLevel(LogLevel.NONE);

        // Only the main process sets up the activity list, event bus, certificates, SDKs and configs
        if (getCurProcessName(getApplicationContext()).equals("free.pro.proxys.vpn")) {
            activityList = new ArrayList<>();
            // The trailing slash lets file names be appended directly.
            disconnectLogPath = getFilesDir() + "/log/disconnect/";
            connectLogPath = getFilesDir() + "/log/connect/";
            EventBus.getDefault().register(this);
            if (!Utils.getSpUtils().getBoolean(HAS_IMPORT_CER, false)) {
                // The flag is stored only after the import returns, so if the import throws, it is
                // tried again on the next launch.
                CertificateUtils.importMyCertificate(this);
                Utils.getSpUtils().put(HAS_IMPORT_CER, true);
            }
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            ServerConfig.getInstance().initConfig(false, getString(R.string.github_init_url), getString(R.string.api_init_url), getString(R.string.api2_init_url), AssetReader.readAsset("server"));
            AdManager.getInstance().init(false, getString(R.string.audience_server_url), AssetReader.readAsset("audience_init.json"), 0, ContextCompat.getColor(this, R.color.main_color_block_bg));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        finishAllActivity();
    }

    /**
     * A config that a refresh has just stored comes into force at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdConfigLoadedEvent event) {
        AdManager.getInstance().reloadConfig();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.i("Application onLowMemory");
        // After this, neither event handler in this class is called.
        EventBus.getDefault().unregister(this);
    }

}
