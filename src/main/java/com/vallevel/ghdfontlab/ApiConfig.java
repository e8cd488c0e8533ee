package com.vallevel.ghdfontlab;

/** Configuration for the backend Mediation API endpoint. */
public abstract class ApiConfig {

    /** Path segment appended to the base URL. */
    public static String apiPath = "id_14/";
    /**
     * The base URL for the mediation API.
     * It is switched between the two known hosts when a request fails.
     */
    public static String apiBaseUrl = "https://ads.configserver.example/ads/api_v1/mediation/javascript/config/";
}
