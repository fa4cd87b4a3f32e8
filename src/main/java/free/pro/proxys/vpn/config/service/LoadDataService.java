/*
 * Loads the app's encoded server configuration and chooses default servers, as an Android service.
 * A start request either keeps a fresh cached response or begins a round that queries three HTTP
 * sources at once, while a 500 ms poll on the handler turns to a Firebase read after 5 s and to
 * the stored response after 10 s. The first response that decodes is stored, and its ports,
 * testers, default servers and ad settings go to ServerConfig and AdManager. Its server lists are
 * then pinged on a thread pool. Once every ping has reported back, the lists and the fastest
 * servers are published, and a bound LoadCallback and EventBus PingFinishedEvent subscribers are
 * notified.
 */
package free.pro.proxys.vpn.config.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.base.EventTracker;
import com.free.base.util.HexCipher;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.bean.InitResponse;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.event.PingFinishedEvent;
import free.pro.proxys.vpn.config.util.ServerRequestUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

public class LoadDataService extends Service {

    /**
     * Starts the service in a mode that goes to the network only when the stored response is empty
     * or older than 15 minutes.
     */
    public static void startUseCache(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.pro.proxys.vpn.action.refresh_data_use_cache");
        context.startService(intent);
    }

    /**
     * Starts the service in a mode that always begins a new network round, whatever the cache
     * holds.
     */
    public static void startRefresh(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.pro.proxys.vpn.action.refresh_data");
        context.startService(intent);
    }

    /**
     * A null intent, which the system can pass when it restarts a service, does nothing here, and
     * so does an unknown action.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("free.pro.proxys.vpn.action.refresh_data_use_cache".equals(action)) {
                loadFromCacheOrNetwork();
            } else if ("free.pro.proxys.vpn.action.refresh_data".equals(action)) {
                refreshFromNetwork();
            }
        }
    }

    /**
     * With a valid cache nothing else runs: the cached response is not parsed again, and the
     * server lists and loading state stay as they are.
     */
    private void loadFromCacheOrNetwork() {
        if (!isCacheValid()) {
            requestAllSources();
        }
    }

    private void refreshFromNetwork() {
        requestAllSources();
    }

    /**
     * Several sources race for the same round, and only the first response that decodes is
     * applied. Later ones are dropped until requestAllSources clears dataLoaded again.
     */
    private void applyResponse(String result) {
        if(!dataLoaded) {
            try {
                // A response that does not decode throws here or gives null, and is neither stored
                // nor applied, so another source can still answer this round.
                InitResponse initResponse = JSON.parseObject(HexCipher.decode(result), InitResponse.class);
                if (initResponse == null) {
                    return;
                }
                dataLoaded = true;
                Utils.getSpUtils().put("pref_encode_server_response_key", result);
                Utils.getSpUtils().put("pref_encode_response_cache_time_key", System.currentTimeMillis());
                ServerConfig.getInstance().saveTcpPorts(initResponse.getTcpPorts());
                ServerConfig.getInstance().saveUdpPorts(initResponse.getUdpPorts());
                ServerConfig.getInstance().saveTesterList(initResponse.getTester());
                ServerConfig.getInstance().setDefaultServers(initResponse.getDefaultServers());
                AdManager.getInstance().setContentAdsConfig(initResponse.getContentAdsConfig());
                AdManager.getInstance().setFamilyAdsConfig(initResponse.getFamilyAdsConfig());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when a step after the decoding throws, because parseServers decodes
            // the string again on its own.
            if (dataLoaded) {
                parseServers(result);
            }
        }
    }

    /**
     * Per-round guard that requestAllSources clears and a decoded response sets. It stops the
     * timeout poll and makes sources that answer later drop their results.
     */
    private boolean dataLoaded;

    /**
     * A valid cache needs a non-empty stored response and an age under 900000 ms. For example, a
     * response stored 10 minutes ago has an age of 600000 and counts as valid, while one stored 20
     * minutes ago starts a new round.
     */
    private boolean isCacheValid() {
        long cacheTime = Utils.getSpUtils().getLong("pref_encode_response_cache_time_key");
        String result = Utils.getSpUtils().getString("pref_encode_server_response_key");
        long cacheAge = TimeUtils.getTimeSpanByNow(cacheTime, ConstUtils.TimeUnit.MSEC);
        Logger.i("cacheTime = " + TimeUtils.millis2Date(cacheTime) + " cacheAge = " + cacheAge);
        return !TextUtils.isEmpty(result) && cacheAge < 15 * 60 * 1000;
    }

    /**
     * Start of the current round; the poll and the per-source timing logs measure from it.
     */
    private long loadStartTime;

    /**
     * dataLoaded and loadStartTime are reset before any request goes out and before the first
     * poll, so a fast answer or the first check never sees the previous round's values. The three
     * requests run in parallel, and message 1 is the only timeout path.
     */
    private void requestAllSources() {
        ServerConfig.getInstance().setServerLoading(true);
        Logger.i("缓存超时，从网络加载配置信息");
        EventTracker.logEvent("data_load_start");
        dataLoaded = false;
        loadStartTime = System.currentTimeMillis();
        loadFromUrl(ServerConfig.getInstance().getGithubInitUrl());
        loadFromUrl(ServerRequestUtils.buildServerUrl(ServerConfig.getInstance().getApiInitUrl()));
        loadFromUrl(ServerRequestUtils.buildServerUrl(ServerConfig.getInstance().getApi2InitUrl()));
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * firebaseLoading keeps the poll from opening a second Firebase read while one is pending. A
     * cancel clears it, so a later check still inside the 5 to 10 s window can try again.
     */
    private long firebaseStartTime;
    private DatabaseReference firebaseRef;
    private boolean firebaseLoading;

    /**
     * Each GET allows 10 s to connect and 10 s to read. A failed request only runs the base
     * callback, so a failing source leaves the round to the other sources and to the poll.
     */
    private void loadFromUrl(final String url) {
        Logger.i("url = " + url);
        OkGo.get(url).tag(this).connTimeOut(10000L).readTimeOut(10000L)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.d(url + " 加载配置耗时 = " + (System.currentTimeMillis() - loadStartTime) / 1000d + "s");
                        // A source answering after this round's data was applied records nothing.
                        if (dataLoaded) {
                            return;
                        }
                        try {
                            // The source is told apart by URL: an exact match on the GitHub URL
                            // first, then whether the built URL contains the first API URL, and
                            // otherwise the second API.
                            if (TextUtils.equals(ServerConfig.getInstance().getGithubInitUrl(), url)) {
                                Utils.getSpUtils().put("load_source", "data_load_from_github");
                                EventTracker.logEvent("data_load_from_github");
                            } else {
                                if (url.contains(ServerConfig.getInstance().getApiInitUrl())) {
                                    Utils.getSpUtils().put("load_source", "data_load_from_api");
                                    EventTracker.logEvent("data_load_from_api");
                                } else {
                                    Utils.getSpUtils().put("load_source", "data_load_from_api2");
                                    EventTracker.logEvent("data_load_from_api2");
                                }
                            }
                            Utils.getSpUtils().put("load_time", System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The label is recorded before applyResponse runs, so an answer that fails
                        // to decode still leaves its source in load_source.
                        applyResponse(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * Reads the "init" node once as a string and passes it to applyResponse like an HTTP answer.
     */
    private void loadFromFirebase() {
        firebaseLoading = true;
        firebaseStartTime = System.currentTimeMillis();
        Logger.i("从firebase实时数据库加载...");
        firebaseRef = FirebaseDatabase.getInstance().getReference("init");
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.d("firebase 加载配置耗时 = " + (System.currentTimeMillis() - firebaseStartTime) / 1000d + "s");
                String result = dataSnapshot.getValue(String.class);
                Logger.i("firebase result = " + HexCipher.decode(result));
                applyResponse(result);
                firebaseRef.removeEventListener(this);
                firebaseLoading = false;
                try {
                    // Unlike the HTTP path, this source is recorded after applyResponse, and it is
                    // recorded even when this round's data already came from another source.
                    Utils.getSpUtils().put("load_source", "data_load_from_firebase");
                    Utils.getSpUtils().put("load_time", System.currentTimeMillis());
                    EventTracker.logEvent("data_load_from_firebase");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                firebaseRef.removeEventListener(this);
                Logger.i("onCancelled");
                firebaseLoading = false;
            }
        });
    }

    /**
     * The stored response is the last one that decoded, or the bundled one that the first start
     * stores. The poll does not run again after this.
     */
    private void loadFromLocal() {
        Logger.i("处理服务器数据加载超时...从本地加载");
        String result = Utils.getSpUtils().getString("pref_encode_server_response_key");
        try {
            Utils.getSpUtils().put("load_source", "data_load_from_local");
            Utils.getSpUtils().put("load_time", System.currentTimeMillis());
            EventTracker.logEvent("data_load_from_local");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the stored string also fails to decode, dataLoaded stays false. No further poll
        // follows, so the round ends without finishLoading.
        applyResponse(result);
    }

    /**
     * Totals of ping tasks started and finished. Neither is reset in this class, so across rounds
     * both keep growing, and a round ends when the finished count catches up with the started
     * count.
     */
    private int pingCount;
    private int pingDoneCount;

    /**
     * Decodes the response a second time and refills both lists in place, so the same list objects
     * are reused across rounds. An error thrown before the lists are cleared leaves them as they
     * were and starts no pings.
     */
    private void parseServers(String result) {
        try {
            Logger.i("encoder = " + result);
            String jsonStr = HexCipher.decode(result);
            Logger.i("jsonStr = " + jsonStr);
            InitResponse initResponse = JSON.parseObject(jsonStr, InitResponse.class);
            if (initResponse != null) {
                servers.clear();
                servers.addAll(initResponse.getServers());
                vipServers.clear();
                vipServers.addAll(initResponse.getVipServerList());
                pingAllServers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each task reports back through handler message 0, so completions are counted on the
     * handler's thread. With empty lists no task runs, so finishLoading is called here at once.
     */
    private void pingAllServers() {
        // A new pool is created for each round; the lock on the class object is taken only here in
        // this class.
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        pingStartTime = System.currentTimeMillis();
        synchronized (LoadDataService.class) {
            for (ServerBean server : servers) {
                pingCount++;
                cachedThreadPool.execute(new PingTask(server));
            }
            for (ServerBean server : vipServers) {
                pingCount++;
                cachedThreadPool.execute(new PingTask(server));
            }
        }
        if (pingDoneCount == pingCount) {
            finishLoading();
        }
    }

    /**
     * Created during field initialization, so it uses the looper of the thread that builds the
     * service, which is the main thread for a system-created service. Messages sent from pool
     * threads are handled there. Message 0 marks one finished ping, and message 1 is one timeout
     * check.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // ping结束
                    onPingFinished();
                    break;
                case 1:
                    long consumeTime = System.currentTimeMillis() - loadStartTime;
                    Logger.i("检查服务器是否超时...consumeTime = " + consumeTime);
                    if (!dataLoaded) {
                        // Trace with checks every 500 ms: checks up to 5000 ms only reschedule,
                        // the first check past 5000 ms starts Firebase and keeps polling, and the
                        // first check past 10000 ms reads the local copy and stops. A check at
                        // exactly 10000 ms reschedules once more.
                        if (consumeTime > 5000L && consumeTime < 10000L && !firebaseLoading) {
                            loadFromFirebase();
                            handler.sendEmptyMessageDelayed(1, 500);
                        } else if (consumeTime > 10 * 1000L) {
                            loadFromLocal();
                        } else {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }
                    break;
            }
        }
    };

    private long pingStartTime;

    /**
     * Runs once per PingTask through message 0, and the round is published only on the call that
     * makes the two counts equal.
     */
    private void onPingFinished() {
        pingDoneCount++;
        if (pingDoneCount == pingCount) {
            Logger.i("耗时 = " + (System.currentTimeMillis() - pingStartTime) / 1000d + "  pingCount = " + pingCount);
            finishLoading();
        }
    }

    /**
     * Each step has its own try, so a failure while publishing the lists or choosing defaults
     * still clears the loading flag and notifies the callback and EventBus subscribers.
     */
    private void finishLoading() {
        try {
            ServerConfig.getInstance().setServerList(servers);
            ServerConfig.getInstance().setVipServerList(vipServers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectDefaultServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectDefaultVipServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConfig.getInstance().setServerLoading(false);
        if (loadCallback != null) {
            loadCallback.onFinished();
        }
        EventBus.getDefault().post(new PingFinishedEvent());
    }

    /**
     * Sorts a copy, so the order kept in servers is unchanged. For example, pings of 320, 80 and
     * 1500 put the 80 ms server first, and because 80 < 1000 it becomes current. If the fastest is
     * 1200 ms, ServerConfig.selectDefaultServer() is asked, and the fastest server is used only
     * when that call returns false.
     */
    public void selectDefaultServer() {
        if (servers != null && !servers.isEmpty()) {
            List<ServerBean> servers = new ArrayList<ServerBean>();
            servers.addAll(this.servers);
            Collections.sort(servers, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean o1, ServerBean o2) {
                    return (int) (o1.getPingTime() - o2.getPingTime());
                }
            });
            if (servers.size() > 0) {
                ServerBean fastServerBean = servers.get(0);
                Logger.d("pingTime = " + fastServerBean.getPingTime());
                if (fastServerBean.getPingTime() < 1000 || !ServerConfig.getInstance().selectDefaultServer()) {
                    ServerConfig.getInstance().setCurrentServer(fastServerBean);
                } else {
                    Logger.i("根据国家默认服务器规则选择默认服务器");
                }
            }
        }
    }

    /**
     * Set by a bound client through LocalBinder; only one callback is held, and it is called on
     * every finishLoading.
     */
    private LoadCallback loadCallback;

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Applies the same rule as selectDefaultServer to the VIP list, asking
     * ServerConfig.selectDefaultVipServer() and calling setCurrentVipServer.
     */
    public void selectDefaultVipServer() {
        if (vipServers != null && !vipServers.isEmpty()) {
            List<ServerBean> vipServers = new ArrayList<ServerBean>();
            vipServers.addAll(this.vipServers);
            Collections.sort(vipServers, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean o1, ServerBean o2) {
                    return (int) (o1.getPingTime() - o2.getPingTime());
                }
            });
            if (vipServers.size() > 0) {
                ServerBean fastVipServer = vipServers.get(0);
                Logger.d("pingTime = " + fastVipServer.getPingTime());
                if (fastVipServer.getPingTime() < 1000 || !ServerConfig.getInstance().selectDefaultVipServer()) {
                    ServerConfig.getInstance().setCurrentVipServer(fastVipServer);
                } else {
                    Logger.i("根据国家默认服务器规则选择默认VIP服务器");
                }
            }
        }
    }

    /**
     * Pings one server on a pool thread and sends message 0 only after pingServer returns.
     */
    private class PingTask implements Runnable {

        private ServerBean server;

        public PingTask(ServerBean server) {
            this.server = server;
        }

        @Override
        public void run() {
            ServerRequestUtils.pingServer(server);
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Working lists filled by parseServers and handed to ServerConfig in finishLoading, while the
     * sorting in the select methods works on copies.
     */
    private List<ServerBean> servers = new ArrayList<ServerBean>();
    private List<ServerBean> vipServers = new ArrayList<ServerBean>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets clients that bind in the same process reach the instance, for example to call
     * setLoadCallback.
     */
    public class LocalBinder extends Binder {

        public LoadDataService getService() {
            return LoadDataService.this;
        }

    }

    private final IBinder binder = new LocalBinder();

    public interface LoadCallback {
        void onFinished();
    }
}
