package com.vallevel.ghdfontlab;

/**
 * A Singleton class to hold the global application state.
 */
public class AppState {

    // --- Singleton Implementation ---
    private static AppState instance;


    // --- State ---
    private int mode = 1;
    private int level = 1;
    private String tag = "";

    String note = "";

    /**
     * The static method that controls the access to the singleton instance.
     * This implementation is thread-safe.
     * @return The single instance of AppState.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}
