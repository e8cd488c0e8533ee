/*
 * Robolectric tests that launch the splash activity Wlc against a local HTTP server that plays the
 * config API's two hosts. The constructor binds the server to a free port and routes each request
 * by its first path segment to a handler in routes, recording every path in asked; setUp points
 * ApiConfig.apiBaseUrl and ConfigCodec's URLs at that server. Each test fills routes, launches
 * Wlc, polls the main looper with runUntil until Wlc finishes or shows its failure layout, and
 * then checks the started screen, kept preferences, views, toasts or log lines.
 */
package com.vallevel.ghdfontlab;

import static com.vallevel.ghdfontlab.RunApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import remote.ConfigCodec;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The path Wlc appends to the API base URL, so a request to the primary host arrives as
     * /p/id_14/get_info.js.
     */
    private static final String PATH = "id_14/get_info.js";
    /**
     * Failure text Wlc shows; on a timeout it follows an extra line.
     */
    private static final String MAINTENANCE = "The app is under maintenance, please visit again few moment later";

    /** The API's two hosts are the paths /p/ and /b/ of this server; an unrouted path gets no answer. */
    private final HttpServer server;
    /**
     * Keyed by the first path segment, such as "p". It is a concurrent map because server pool
     * threads read it while the test thread writes.
     */
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    /**
     * Every requested path in arrival order, appended from server threads; tests compare it with
     * the expected host order.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final String base;

    public AppTest() throws IOException {
        // Port 0 lets the system pick a free port, which base reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // The segment after the leading slash: "/p/id_14/get_info.js" splits into "", "p",
            // "id_14", "get_info.js".
            HttpHandler route = routes.get(path.split("/")[1]);
            // The handler throws without sending a response, so the client gets its connection
            // closed and ApiTask reports no answer.
            if (route == null) throw new IOException("no answer");
            route.handle(exchange);
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Before
    public void setUp() {
        server.start();
        // The chained assignment makes the current base and the primary host the same /p/ URL
        // before each launch.
        ApiConfig.apiBaseUrl = ConfigCodec.primaryUrl = base + "p/";
        ConfigCodec.backupUrl = base + "b/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static HttpHandler answer(int status, String contentType, byte[] body) {
        return exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    /**
     * Sends the config as a JSON string value, not a nested object, for example
     * {"config_v1":"{...}"}.
     */
    private static HttpHandler config(String key, String value) throws Exception {
        return answer(200, "application/javascript", new JSONObject().put(key, value).toString().getBytes());
    }

    private static JSONObject sample() throws Exception {
        // Read relative to the working directory, so the tests need to run from the project root.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches Wlc and runs it until it finishes. */
    private static ActivityController<Wlc> finished() throws InterruptedException {
        ActivityController<Wlc> wlc = Robolectric.buildActivity(Wlc.class).setup();
        // Wlc finishes itself once it has opened the next screen.
        runUntil(wlc.get()::isFinishing);
        return wlc;
    }

    /** Launches Wlc and returns the screen it opened. */
    private static Intent opened() throws InterruptedException {
        return shadowOf(finished().get()).getNextStartedActivity();
    }

    private static Wlc failedLaunch() throws InterruptedException {
        Wlc wlc = Robolectric.buildActivity(Wlc.class).setup().get();
        runUntil(() -> wlc.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        return wlc;
    }

    @Test
    public void launchKeepsConfigV1AndOpensHome() throws Exception {
        // topics lives on one static instance, so it is cleared before checking what this launch
        // subscribed.
        FirebaseMessaging.getInstance().topics.clear();
        routes.put("p", config("config_v1", sample().toString()));
        Wlc wlc = finished().get();
        assertFalse(wlc.getSupportActionBar().isShowing());
        // A usable answer from the primary host means the backup is never asked.
        assertEquals(List.of("/p/" + PATH), asked);
        assertEquals(Home.class.getName(), shadowOf(wlc).getNextStartedActivity().getComponent().getClassName());
        JSONObject sample = sample();
        // Compares string forms, so a value kept as an int still matches its JSON number.
        for (String key : (Iterable<String>) sample::keys) {
            assertEquals(key, sample.get(key).toString(), String.valueOf(prefs().getAll().get(key)));
        }
        assertTrue(FirebaseMessaging.getInstance().topics.contains("app202514"));
    }

    @Test
    public void configV2IsDecodedAndKept() throws Exception {
        // liftoff_appid is replaced so that the kept value can only have come from the decoded
        // config_v2.
        String v2 = Base64.encodeToString(sample().put("liftoff_appid", "v2-app").toString().getBytes(), Base64.NO_WRAP);
        routes.put("p", config("config_v2", v2));
        assertEquals(Home.class.getName(), opened().getComponent().getClassName());
        assertEquals("v2-app", prefs().getString("liftoff_appid", ""));
        // getInt throws if the value was kept as a string, so this also checks that it was kept as
        // an int.
        assertEquals(3, prefs().getInt("interstital_ad_click", 0));
    }

    @Test
    public void wrongAnswerFromPrimaryHostAsksBackup() throws Exception {
        // A 200 answer that is HTML and not the config counts as wrong, and Wlc then asks the
        // backup host.
        routes.put("p", answer(200, "text/html", "<html></html>".getBytes()));
        routes.put("b", config("config_v1", sample().toString()));
        assertEquals(Home.class.getName(), opened().getComponent().getClassName());
        assertEquals(List.of("/p/" + PATH, "/b/" + PATH), asked);
        // After falling back, the backup URL becomes the base that later requests use.
        assertEquals(ConfigCodec.backupUrl, ApiConfig.apiBaseUrl);
    }

    @Test
    public void pCheckPopupOpensTheOtherAppsComponent() throws Exception {
        // "package|Class" names the class explicitly, giving com.other.app.Player; without a "|",
        // the class becomes package + ".HlsPlay".
        routes.put("p", config("config_v1", sample().put("p_check_popup", "1").put("package_name", "com.other.app|Player").toString()));
        assertEquals("com.other.app/com.other.app.Player", opened().getComponent().flattenToString());
        routes.put("p", config("config_v1", sample().put("p_check_popup", "1").put("package_name", "com.other.app").toString()));
        assertEquals("com.other.app/com.other.app.HlsPlay", opened().getComponent().flattenToString());

        // From here on, a started intent that no installed activity matches is refused, and Wlc
        // opens Home instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the other app is not installed
        assertEquals(Home.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void noAnswerFromEitherHostShowsErrorAndRetryAsksAgain() throws Exception {
        // With no routes, both hosts give no answer.
        Wlc wlc = failedLaunch();
        assertEquals(View.GONE, wlc.findViewById(R.id.loadingView).getVisibility());
        assertEquals(MAINTENANCE, ((TextView) wlc.findViewById(R.id.failed_message)).getText().toString());

        routes.put("b", config("config_v1", sample().toString()));
        // The click hides the failure layout and shows the loader at once, before the looper runs;
        // the retry then succeeds on the backup host.
        wlc.findViewById(R.id.failed_retry).performClick();
        assertEquals(View.GONE, wlc.findViewById(R.id.failed_layout).getVisibility());
        assertEquals(View.VISIBLE, wlc.findViewById(R.id.loadingView).getVisibility());
        runUntil(wlc::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(wlc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeoutShowsTheTimeoutMessage() throws Exception {
        // The handler sleeps 7 s, past ApiTask's 5 s read timeout, while the primary host is
        // unrouted. The text shown therefore follows the backup's timeout.
        routes.put("b", exchange -> {
            try {
                Thread.sleep(7000);
            } catch (InterruptedException ignored) {
            }
        });
        Wlc wlc = failedLaunch();
        assertEquals("Please wait a moment We'll be back shortly.\n" + MAINTENANCE,
                ((TextView) wlc.findViewById(R.id.failed_message)).getText().toString());
    }

    @Test
    public void unreadableConfigOpensHomeAndShowsError() throws Exception {
        // A config that can't be parsed still opens Home, and the failure layout also becomes
        // visible.
        routes.put("p", answer(200, "application/javascript", "not json".getBytes()));
        Wlc wlc = finished().get();
        assertEquals(Home.class.getName(), shadowOf(wlc).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, wlc.findViewById(R.id.failed_layout).getVisibility());
    }

    @Test
    public void introImageIsLoadedByGlide() throws Exception {
        // "intro.png" is the first path segment of base + "intro.png", so this route serves it.
        routes.put("intro.png", answer(200, "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable/progressbar_anim.png"))));
        // commit writes synchronously, so the URL is kept before Wlc reads it at launch.
        prefs().edit().putString("intro", base + "intro.png").commit();
        ImageView intro = Robolectric.buildActivity(Wlc.class).setup().get().findViewById(R.id.intro);
        // Right after setup, the placeholder resource is shown while the image downloads.
        assertEquals(R.drawable.progressbar_anim, shadowOf(intro.getDrawable()).getCreatedFromResId());
        runUntil(() -> shadowOf(intro.getDrawable()).getCreatedFromResId() != R.drawable.progressbar_anim);
        assertTrue(intro.getDrawable() instanceof BitmapDrawable);
        assertEquals(-1, shadowOf(intro.getDrawable()).getCreatedFromResId()); // the loaded image, from no resource

        // An unrouted image gets no answer, and the no_thumbnail resource replaces it.
        prefs().edit().putString("intro", base + "missing.png").commit();
        ImageView missing = Robolectric.buildActivity(Wlc.class).setup().get().findViewById(R.id.intro);
        runUntil(() -> shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.no_thumbnail);
        assertEquals(R.drawable.no_thumbnail, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backTwiceExits() {
        Wlc wlc = Robolectric.buildActivity(Wlc.class).setup().get();
        // The first back press only shows a toast, and the second one finishes Wlc.
        wlc.onBackPressed();
        assertEquals("Press again to exit app", ShadowToast.getTextOfLatestToast());
        assertFalse(wlc.isFinishing());
        wlc.onBackPressed();
        assertTrue(wlc.isFinishing());
    }

    /** Opens Home as Wlc does, with the sample config's liftoff_app_open replaced. */
    private ActivityController<Home> home(String appOpenPlacement) throws Exception {
        // Providers are installed before launch, as the system does at app start, so the
        // activities find them.
        RunApp.installProviders();
        routes.put("p", config("config_v1", sample().put("liftoff_app_open", appOpenPlacement).toString()));
        ActivityController<Wlc> wlc = finished();
        return RunApp.openHome(wlc, shadowOf(wlc.get()).getNextStartedActivity());
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    @Test
    public void appOpenAdPlaysWhenTheAppComesBack() throws Exception {
        // Starting Home alone plays no app-open ad.
        ActivityController<Home> home = home("APP_OPEN-test");
        assertFalse(logged("VungleAds", "APP_OPEN-test"));
        // The stop, a second of looper time and the resume make the app go to the background and
        // come back, which triggers the ad.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.start().resume();
        assertTrue(logged("VungleAds", "played ad of placement APP_OPEN-test"));
        home.pause().stop().destroy();
    }

    @Test
    public void emptyAppOpenPlacementLogsTheLoadFailure() throws Exception {
        home("").pause().stop().destroy();
        // With an empty placement, the load fails and the SDK message is logged under this tag.
        assertTrue(logged("AAAAAAAAA App Vungle", "Placement id is empty"));
    }

    @Test
    public void vpnIsNotConnectedOnThisMachine() {
        // Holds only on a test machine without an active VPN.
        assertFalse(NetworkUtils.isVpnConnected());
    }

    @Test
    public void appStateIsOneAppWideObject() {
        // The mode set here is read back through a second getInstance call, which shows that both
        // calls share one object.
        AppState.getInstance().setMode(3);
        assertSame(AppState.getInstance(), AppState.getInstance());
        assertEquals(3, AppState.getInstance().getMode());
    }
}
