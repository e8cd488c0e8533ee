/*
 * Runs the splash screen: it fetches remote configuration, stores it in default shared preferences
 * and then sends the user onward. onCreate sets up the full-screen view, subscribes to a messaging
 * topic, shows a cached intro image and calls loadConfig. loadConfig requests get_info.js from
 * ApiConfig's current base URL. On an unexpected status, content type or transport error, the
 * callbacks switch once to the other known host. They then parse config_v2 (decoded with
 * ConfigCodec) and/or config_v1 into preferences. The stored p_check_popup flag decides whether an
 * activity in another package or Home is launched. showError shows a failure panel whose button
 * starts loadConfig again.
 */
package com.vallevel.ghdfontlab;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import remote.ConfigCodec;

/**
 * retryCount and the static ApiConfig.apiBaseUrl are shared by every loadConfig attempt, including
 * attempts started from the failure panel's retry button.
 */
public class Wlc extends AppCompatActivity {
    /**
     * Progress panel that showError hides and the retry button shows again.
     */
    RelativeLayout loadingView;

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;
    private static final int BACK_PRESS_INTERVAL = 2000; // 2 seconds
    @Override
    public void onBackPressed() {
        // Exit needs a double press: a press more than 2000 ms after the recorded one shows the
        // toast and starts a new window. Example: presses at 10000 ms and 11500 ms are 1500 ms
        // apart, so the second press finishes the activity.
        if (System.currentTimeMillis() - lastBackPressTime > BACK_PRESS_INTERVAL) {
            // Show a toast to prompt the user to press again
            Toast.makeText(this, "Press again to exit app", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish(); // Exit the app
        }
    }
    /**
     * Default shared preferences; loadConfig reassigns this on each call, and both callbacks read
     * and write through it.
     */
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try{
            // Hides the status and navigation bars. Any exception here or from the action bar is
            // swallowed, so the splash still loads.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if(getSupportActionBar() != null) getSupportActionBar().hide();
        }catch (Exception e){}
        loadingView = findViewById(R.id.loadingView);
        // The topic subscription is requested on every launch of this activity.
        FirebaseMessaging.getInstance().subscribeToTopic("app202514");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // loadConfig has not run yet, so "intro" still holds the value stored by an earlier run.
        // Only values starting with www or http are loaded as image URLs; otherwise the view keeps
        // its layout content.
        if(prefs.getString("intro","").startsWith("www") || prefs.getString("intro","").startsWith("http")) {
            ImageView intro = findViewById(R.id.intro);
            Glide.with(intro)
                    .load(prefs.getString("intro",""))
                    .error(R.drawable.no_thumbnail)
                    .placeholder(R.drawable.progressbar_anim)
                    .into(intro);
        }
        loadConfig();
    }

    /**
     * Counts requests in the current retry cycle. loadConfig increments it before each request,
     * and the callbacks reset it to 0 when a cycle ends. With the cap of 2, a cycle allows only
     * one host switch.
     */
    int retryCount = 0;
    private void loadConfig() {
        // Incremented first: the first request sees 1 and the request after a host switch sees 2,
        // which blocks a second switch.
        retryCount++;
        // Together the two version checks cover every SDK level, so prefs is fetched again on
        // every attempt. If the fetch throws, the previous reference stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }catch (Exception ignored){}
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }catch (Exception ignored){}
        }
        // The URL is built from the static base URL when the call is made, so a host switch inside
        // a callback takes effect on the recursive loadConfig call.
        api.ApiTask api = new api.ApiTask(getApplicationContext(),ApiConfig.apiBaseUrl + ApiConfig.apiPath + "get_info.js", new api.ApiCallback() {
            @Override
            public void onResponse(String body, String statusCode, String contentType) {
                // On an unexpected response, switch to the other host and retry
                if(!((statusCode+contentType.toLowerCase()).equals("200application/javascript")) && retryCount < 2) {
                    // Reached when the response is not status 200 with content type
                    // application/javascript (the type compared in lower case) and retryCount is
                    // below 2. For example, "application/javascript; charset=utf-8" fails the
                    // comparison. The base URL is swapped to the other known host and the request
                    // repeated. If the base URL matches neither host, nothing is swapped and the
                    // body is parsed below.
                    if(ApiConfig.apiBaseUrl.equals(ConfigCodec.primaryUrl)){
                            ApiConfig.apiBaseUrl = ConfigCodec.backupUrl;
                            loadConfig();
                            // The log line runs after the new request has started; the return
                            // keeps this callback from also parsing the rejected body.
                            Log.e("MY API ",contentType+" "+statusCode);
                        return;
                    } else if (ApiConfig.apiBaseUrl.equals(ConfigCodec.backupUrl)) {
                            ApiConfig.apiBaseUrl = ConfigCodec.primaryUrl;
                            loadConfig();
                            Log.e("MY API ",contentType+" "+statusCode);
                        return;
                    }
                }else{
                    // Reached on an accepted response or once the cap is hit. The reset lets a
                    // later retry tap start a fresh cycle. A rejected response at the cap is still
                    // parsed below.
                    retryCount = 0;
                }
                try {
                    // Any failure from here on goes to the catch block below: a non-JSON body, a
                    // missing key, or a non-numeric string given to Integer.parseInt.
                    JSONObject mjs = new JSONObject(body);
                    ConfigCodec decoder = new ConfigCodec();

                    // config_v2 holds an encoded string. ConfigCodec decodes it to bytes, which
                    // become JSON text in the platform default charset.
                    if (mjs.has("config_v2")) {
                        String m1 = new String(decoder.decode(mjs.getString("config_v2")));
                        JSONObject js1 = new JSONObject(m1);
                         Log.e("MY API config_v2 ",js1.toString());
                        // Every key except base and target is required. A missing key throws
                        // before commit, so the editor's pending values are dropped and nothing
                        // from this block is saved.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("adsNetwork", js1.getString("adsNetwork"));
                        editor.putString("interstital_ad", js1.getString("interstital_ad"));
                        // Numeric settings arrive as strings and are stored as ints; app_update
                        // alone is read as a JSON boolean.
                        editor.putInt("interstital_ad_click", Integer.parseInt(js1.getString("interstital_ad_click")));
                        editor.putInt("apkVersion", Integer.parseInt(js1.getString("apkVersion")));
                        editor.putBoolean("app_update", js1.getBoolean("app_update"));
                        editor.putInt("app_version_code", Integer.parseInt(js1.getString("app_version_code")));
                        editor.putString("update_note", js1.getString("update_note"));
                        editor.putString("update_link", js1.getString("update_link"));
                        editor.putInt("newapp", Integer.parseInt(js1.getString("newapp")));
                        editor.putString("newappimage", js1.getString("newappimage"));
                        editor.putString("api_url", js1.getString("api_url"));
                        editor.putInt("admobCap", Integer.parseInt(js1.getString("admobCap")));
                        editor.putString("admobBanner", js1.getString("admobBanner"));
                        editor.putString("admobInterstital", js1.getString("admobInterstital"));
                        editor.putString("applovin_app_open", js1.getString("applovin_app_open"));
                        editor.putString("applovin_sdk", js1.getString("applovin_sdk"));
                        editor.putString("liftoff_appid", js1.getString("liftoff_appid"));
                        editor.putString("fanInterstital", js1.getString("fanInterstital"));
                        editor.putString("fanBanner", js1.getString("fanBanner"));
                        editor.putString("appNext", js1.getString("appNext"));
                        editor.putString("appType", js1.getString("appType"));
                        editor.putString("package_name", js1.getString("package_name"));
                        editor.putString("app_name", js1.getString("app_name"));
                        editor.putInt("vp", Integer.parseInt(js1.getString("vp")));
                        editor.putString("privacy_policy", js1.getString("privacy_policy"));
                        editor.putString("intro", js1.getString("intro"));
                        editor.putString("reload", js1.getString("reload"));
                        editor.putString("startapp", js1.getString("startapp"));
                        editor.putString("startapp_video", js1.getString("startapp_video"));
                        editor.putString("u1", js1.getString("u1"));
                        editor.putString("a1", js1.getString("a1"));
                        editor.putInt("time", Integer.parseInt(js1.getString("time")));
                        editor.putInt("i_time", Integer.parseInt(js1.getString("i_time")));
                        editor.putString("noti", js1.getString("noti"));
                        editor.putString("sub", js1.getString("sub"));
                        editor.putString("watermark", js1.getString("watermark"));
                        editor.putString("watermark_color", js1.getString("watermark_color"));
                        editor.putString("watermark_margin", js1.getString("watermark_margin"));
                        editor.putString("p_check", js1.getString("p_check"));
                        editor.putString("is_id", js1.getString("is_id"));
                        editor.putString("p_check_popup", js1.getString("p_check_popup"));
                        editor.putString("image_v", js1.getString("image_v"));
                        editor.putString("liftoff_interstitial", js1.getString("liftoff_interstitial"));
                        editor.putString("liftoff_interstitial_play", js1.getString("liftoff_interstitial_play"));
                        editor.putString("liftoff_banner", js1.getString("liftoff_banner"));
                        editor.putString("liftoff_app_open", js1.getString("liftoff_app_open"));
                        // base and target are optional; when absent, their earlier stored values
                        // stay.
                        if(js1.has("base")) editor.putString("base", js1.getString("base"));
                        if(js1.has("target")) editor.putString("target", js1.getString("target"));
                        // commit writes synchronously, so the p_check_popup read below sees the
                        // new value.
                        editor.commit();
                    }

                    // config_v1 is plain JSON text with the same keys. When both blocks are
                    // present this one is applied second, so its values win.
                    if(mjs.has("config_v1")) {
                        JSONObject js1 = new JSONObject(mjs.getString("config_v1"));
                        SharedPreferences.Editor editor = prefs.edit();
                         Log.e("MY API config_v1 ",js1.toString());
                        editor.putString("adsNetwork", js1.getString("adsNetwork"));
                        editor.putString("interstital_ad", js1.getString("interstital_ad"));
                        editor.putInt("interstital_ad_click", Integer.parseInt(js1.getString("interstital_ad_click")));
                        editor.putInt("apkVersion", Integer.parseInt(js1.getString("apkVersion")));
                        editor.putBoolean("app_update", js1.getBoolean("app_update"));
                        editor.putInt("app_version_code", Integer.parseInt(js1.getString("app_version_code")));
                        editor.putString("update_note", js1.getString("update_note"));
                        editor.putString("update_link", js1.getString("update_link"));
                        editor.putInt("newapp", Integer.parseInt(js1.getString("newapp")));
                        editor.putString("newappimage", js1.getString("newappimage"));
                        editor.putString("api_url", js1.getString("api_url"));
                        editor.putInt("admobCap", Integer.parseInt(js1.getString("admobCap")));
                        editor.putString("admobBanner", js1.getString("admobBanner"));
                        editor.putString("admobInterstital", js1.getString("admobInterstital"));
                        editor.putString("applovin_app_open", js1.getString("applovin_app_open"));
                        editor.putString("applovin_sdk", js1.getString("applovin_sdk"));
                        editor.putString("liftoff_appid", js1.getString("liftoff_appid"));
                        editor.putString("fanInterstital", js1.getString("fanInterstital"));
                        editor.putString("fanBanner", js1.getString("fanBanner"));
                        editor.putString("appNext", js1.getString("appNext"));
                        editor.putString("appType", js1.getString("appType"));
                        editor.putString("package_name", js1.getString("package_name"));
                        editor.putString("app_name", js1.getString("app_name"));
                        editor.putInt("vp", Integer.parseInt(js1.getString("vp")));
                        editor.putString("privacy_policy", js1.getString("privacy_policy"));
                        editor.putString("intro", js1.getString("intro"));
                        editor.putString("reload", js1.getString("reload"));
                        editor.putString("startapp", js1.getString("startapp"));
                        editor.putString("startapp_video", js1.getString("startapp_video"));
                        editor.putString("u1", js1.getString("u1"));
                        editor.putString("a1", js1.getString("a1"));
                        editor.putInt("time", Integer.parseInt(js1.getString("time")));
                        editor.putInt("i_time", Integer.parseInt(js1.getString("i_time")));
                        editor.putString("noti", js1.getString("noti"));
                        editor.putString("sub", js1.getString("sub"));
                        editor.putString("watermark", js1.getString("watermark"));
                        editor.putString("watermark_color", js1.getString("watermark_color"));
                        editor.putString("watermark_margin", js1.getString("watermark_margin"));
                        editor.putString("p_check", js1.getString("p_check"));
                        editor.putString("is_id", js1.getString("is_id"));
                        editor.putString("p_check_popup", js1.getString("p_check_popup"));
                        editor.putString("image_v", js1.getString("image_v"));
                        editor.putString("liftoff_interstitial", js1.getString("liftoff_interstitial"));
                        editor.putString("liftoff_interstitial_play", js1.getString("liftoff_interstitial_play"));
                        editor.putString("liftoff_banner", js1.getString("liftoff_banner"));
                        editor.putString("liftoff_app_open", js1.getString("liftoff_app_open"));
                        if(js1.has("base")) 		editor.putString("base", js1.getString("base"));
                        if(js1.has("target")) 		editor.putString("target", js1.getString("target"));
                        editor.commit();
                    }
                    // Routing: a p_check_popup of "1" opens an explicit component in another
                    // package instead of Home. The default "0" applies when no config has ever
                    // been stored.
                    if(prefs.getString("p_check_popup","0").equals("1")){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String package_name = prefs.getString("package_name","");
                            String activity_name = "";
                            // package_name may hold package|Activity. Example:
                            // com.example.app|Main gives package com.example.app and component
                            // com.example.app.Main. Without a bar, the component is the package
                            // name plus .HlsPlay.
                            if(package_name.contains("|")){
                                activity_name = package_name.split("\\|")[1];
                                package_name = package_name.split("\\|")[0];
                            }
                            if(prefs.getString("package_name","").contains("|")){
                                intent.setPackage(package_name);
                                intent.setComponent(new ComponentName(package_name , package_name+"."+activity_name));
                            }else {
                                intent.setPackage(prefs.getString("package_name",""));
                                intent.setComponent(new ComponentName(prefs.getString("package_name",""), prefs.getString("package_name","")+".HlsPlay"));
                            }
                            // If the target component is not installed, startActivity throws
                            // ActivityNotFoundException, and the catch block opens Home instead.
                            startActivity(intent);
                            // On both routes, finish removes the splash from the back stack.
                            finish();
                    }else{
                        // Default route when the flag is not "1".
                        startActivity(new Intent(Wlc.this, Home.class));
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("MY API ",e.getMessage());
                     // This fallback uses whatever p_check_popup is stored, which may come from an
                     // earlier run if parsing failed before commit. An ActivityNotFoundException
                     // is excluded so the failed external launch is not repeated; Home opens
                     // instead.
                     if(prefs.getString("p_check_popup","0").equals("1") && !(e instanceof ActivityNotFoundException)){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String package_name = prefs.getString("package_name","");
                            String activity_name = "";
                            if(package_name.contains("|")){
                                activity_name = package_name.split("\\|")[1];
                                package_name = package_name.split("\\|")[0];
                            }
                            if(prefs.getString("package_name","").contains("|")){
                                intent.setPackage(package_name);
                                intent.setComponent(new ComponentName(package_name , package_name+"."+activity_name));
                            }else {
                                intent.setPackage(prefs.getString("package_name",""));
                                intent.setComponent(new ComponentName(prefs.getString("package_name",""), prefs.getString("package_name","")+".HlsPlay"));
                            }
                            startActivity(intent);
                            finish();
                    }else{
                        startActivity(new Intent(Wlc.this, Home.class));
                        finish();
                        // Called after finish with an empty string. That string is non-null and
                        // matches neither keyword, so the panel gets the general maintenance text.
                        showError("");
                    }
                }
            }

            @Override
            public void onError(String error, String detail) {
                    // Transport errors get the same one-switch retry as rejected responses; at the
                    // cap the counter resets and the error text is shown.
                    if(retryCount < 2){
                        if(ApiConfig.apiBaseUrl.equals(ConfigCodec.primaryUrl)){
                            ApiConfig.apiBaseUrl = ConfigCodec.backupUrl;
                            loadConfig();
                            return;
                        } else if (ApiConfig.apiBaseUrl.equals(ConfigCodec.backupUrl)) {
                            ApiConfig.apiBaseUrl = ConfigCodec.primaryUrl;
                            loadConfig();
                            return;
                        }
                    }else{
                        retryCount = 0;
                    }
                // Also reached when the base URL matches neither known host; in that case
                // retryCount keeps its value.
                showError(error);
            }
        });
        // execute starts the request; the result comes back later through one of the two callbacks
        // above.
        api.execute();
    }
    /**
     * Wires the panel's retry button and then shows the failure panel. Tapping the button hides
     * the panel, shows the loading view again and starts a new loadConfig cycle.
     */
    public void showError(String text){
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.failed_layout).setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadConfig();
            }
        });
        loadingView.setVisibility(View.GONE);
        View layout = findViewById(R.id.failed_layout);
        TextView textView = findViewById(R.id.failed_message);
        // A null text shows the panel with whatever message the layout already holds. Otherwise
        // the message is chosen by substring: "timeout" gets the longer text, and "404" or
        // anything else gets the same maintenance text.
        if(text == null){
            findViewById(R.id.failed_layout).setVisibility(View.VISIBLE);
        }else {
            if (text.contains("404")) {
                textView.setText("The app is under maintenance, please visit again few moment later");
            } else if (text.contains("timeout")) {
                textView.setText("Please wait a moment We'll be back shortly.\nThe app is under maintenance, please visit again few moment later");
            } else {
                textView.setText("The app is under maintenance, please visit again few moment later");
            }
            layout.setVisibility(View.VISIBLE);
        }
    }
}
