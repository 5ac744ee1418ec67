/*
 * Plays the game's side of ad mediation for the ad tests. configure stores a config with a
 * TreasureData analytics entry and an incentive list: a sequential entry first, then the test's
 * networks, and reflects it. start then adds the host activity and Mediation.init. Every callback
 * given to the SDK is a dynamic proxy from recorder, so all networks' events land in one ordered
 * list. Tests clear it between steps and compare it whole or filtered with events(part). idle and
 * await advance the main looper, and funnelHas checks the analytics upload through its log.
 */
package in.co.cc.nsdk.ad;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.VideoCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the ads as the game and the server do: the login's config with its ad.incentive entries is
 * stored and reflected, the host activity is launched and Mediation.init is called with callbacks
 * that record each event as "method Network/Action".
 */
public final class AdRun {
    /**
     * Shared by every recorder proxy, including those made for adapters driven directly; tests
     * clear it before each step they check.
     */
    public final List<String> events = new ArrayList<>();
    public final VideoCallback video = recorder(VideoCallback.class);
    public final InterstitialCallback interstitial = recorder(InterstitialCallback.class);
    public StandInServer server;
    public NordedexUnityActivity activity;

    /** One enabled ad.incentive entry: its name, then its other JSON fields written with ' for ". */
    public static String net(String name, String fields) {
        // For name x and fields 'key':'k' the result is {"name":"x","enable":true,"key":"k"}; a
        // comma always follows enable, so fields must not be empty.
        return "{\"name\":\"" + name + "\",\"enable\":true," + fields.replace('\'', '"') + "}";
    }

    /** Configures, launches the host activity and calls Mediation.init as the game does. */
    public AdRun start(String... entries) throws Exception {
        // Order matters: the config is reflected first, then the activity is built through setup,
        // then init gets that activity and the two recorders.
        configure(entries);
        activity = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        NAZARASDK.Mediation.init(activity, video, interstitial);
        return this;
    }

    /** Stores the server config with these entries after a sequential one and reflects it. */
    public AdRun configure(String... entries) throws Exception {
        server = StandInServer.start();
        // The sequential entry, with retry counts of 2, always comes first, and the test's entries
        // follow it in the order given.
        NAZARASDK.AppConfig.updateParams("{\"analytics\":[{\"name\":\"TREASUREDATA\",\"enable\":true,"
                + "\"databaseName\":\"hrithikracing\",\"tableName\":\"game_events\",\"key\":\"td-key\","
                + "\"nsdk_events\":true,\"game_events\":true}],\"ad\":{\"incentive\":["
                + "{\"name\":\"sequential\",\"enable\":true,\"sequential\":true,\"retry_video\":2,"
                + "\"retry_interstitial\":2}," + String.join(",", entries) + "]}}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        return this;
    }

    /** A callback of any of the adapters' interfaces that records its events. */
    public <T> T recorder(Class<T> type) {
        // equals, hashCode and toString are answered by calling them on this AdRun, so the proxy
        // can be printed or compared without reading any arguments.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, a);
            // Every other callback method must take a Map with Ad Network and Action keys as its
            // first argument; a method called with no arguments would fail here, as a is then
            // null. onAdLoaded with {Ad Network=AdMob, Action=Loaded} records onAdLoaded
            // AdMob/Loaded.
            Map<?, ?> ad = (Map<?, ?>) a[0];
            events.add(m.getName() + " " + ad.get("Ad Network") + "/" + ad.get("Action"));
            return null;
        }));
    }

    /** The events whose text contains the part, in order. */
    public List<String> events(String part) {
        List<String> out = new ArrayList<>();
        // Matching is by substring over the whole text, so DFP/ keeps the DFP lines but not the
        // DFP_ADS ones.
        for (String e : events) if (e.contains(part)) out.add(e);
        return out;
    }

    /** Runs the main looper for this much time. */
    public static void idle(int seconds) {
        // Advances the looper's clock by this many seconds and runs every task due in that time,
        // so delayed loads, retries and timeouts fire without real waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds, for work on other threads; false after 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; unlike TestHost.await it returns the outcome,
        // checked once more after the last idle.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    /** Whether an ads funnel event uploaded to TreasureData holds every part, e.g. "Action=opportunityShown". */
    public static boolean funnelHas(String... parts) {
        // The upload is triggered first so that its log lines exist to be searched under the
        // TreasureData tag.
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TreasureData")) {
            boolean all = item.msg.contains("nordedex_ads_funnel");
            // all stays true only if every part is in the same message that names the funnel; with
            // no parts any funnel message matches.
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }
}
