package remote;

import android.util.Base64;

/** The mediation API's two hosts, and config_v2, which the API sends Base64-encoded. */
public class ConfigCodec {
    public static String primaryUrl = "https://ads.configserver.example/ads/api_v1/mediation/javascript/config/";
    public static String backupUrl = "https://ads2.configserver.example/ads/api_v1/mediation/javascript/config/";

    public byte[] decode(String config) {
        return Base64.decode(config, Base64.DEFAULT);
    }
}
