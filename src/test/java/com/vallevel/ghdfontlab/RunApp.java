/*
 * Runs the whole launch by hand against a real config server and holds the helpers AppTest reuses.
 * run can redirect the three API URLs to the host in the config.server property, launches Wlc
 * until it finishes or shows its failure layout, and prints the kept preferences and any error
 * text. When Wlc opened Home, run hands over to it, sends it to the background and back, and
 * prints the ad log lines. openHome and installProviders give Home the lifecycle order and
 * providers it has on a device, and runUntil is the polling loop that every launch uses.
 */
package com.vallevel.ghdfontlab;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import remote.ConfigCodec;

/**
 * Starts the app in Robolectric as Android would and prints what the user gets. Not part of the
 * test run: mvn -q test -Dtest=RunApp -Dconfig.server=http://127.0.0.1:8080 (the host both API
 * hosts are pointed at).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("config.server");
        if (server != null) {
            ApiConfig.apiBaseUrl = ApiConfig.apiBaseUrl.replaceFirst("^https://[^/]+", server);
            ConfigCodec.primaryUrl = ConfigCodec.primaryUrl.replaceFirst("^https://[^/]+", server);
            ConfigCodec.backupUrl = ConfigCodec.backupUrl.replaceFirst("^https://[^/]+", server);
        }
        installProviders();
        ActivityController<Wlc> wlc = Robolectric.buildActivity(Wlc.class).setup();
        View failed = wlc.get().findViewById(R.id.failed_layout);
        runUntil(() -> wlc.get().isFinishing() || failed.getVisibility() == View.VISIBLE);
        Context app = RuntimeEnvironment.getApplication();
        // The TreeMap sorts the keys, so the printout has a stable order.
        System.out.println("Config kept: " + new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
        if (failed.getVisibility() == View.VISIBLE) {
            System.out.println("Error screen: " + ((TextView) wlc.get().findViewById(R.id.failed_message)).getText());
        }
        Intent next = shadowOf(wlc.get()).getNextStartedActivity();
        // Wlc started no screen, for example after a failure, so there is nothing more to follow.
        if (next == null) return;
        System.out.println("Wlc opened: " + next.getComponent().flattenToShortString());
        // Wlc opened another app's activity, which Robolectric can't run, so the run stops there.
        if (!next.getComponent().getClassName().equals(Home.class.getName())) return;
        ActivityController<Home> home = openHome(wlc, next);
        System.out.println("Home started; the app goes to the background and comes back");
        home.pause().stop();
        // Moves the looper clock on by a second, running the tasks posted with delays up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.start().resume();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The match catches both the "VungleAds" and the "App Vungle" tags.
            if (item.tag.contains("Vungle")) System.out.println("Ad: " + item.msg);
        }
    }

    /** Wlc, finishing, gives way to the Home it asked for, as Android orders their lifecycles. */
    static ActivityController<Home> openHome(ActivityController<Wlc> wlc, Intent next) {
        // Wlc pauses before Home is created and is stopped and destroyed only after Home has
        // resumed, matching how Android hands over from a finishing activity.
        wlc.pause();
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, next).setup();
        wlc.stop().destroy();
        return home;
    }

    /** Installs the content providers that the manifest declares, as the system does at start. */
    static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Loads each provider class by its manifest name; asSubclass throws if the class is
            // not a ContentProvider.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /** Runs the main looper until done, for 20 s at most. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 20 ms sleep give about 20 s. When time runs out, it returns quietly
        // and leaves the check to the caller's asserts.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs the main-thread tasks posted so far, such as ApiTask's callbacks, and the sleep
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
