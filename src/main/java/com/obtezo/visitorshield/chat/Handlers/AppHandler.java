/*
 * Application subclass that publishes itself in a static field and builds the single
 * DatabaseHandler in onCreate; getInstance and getDBHandler return null until onCreate has run.
 */
package com.obtezo.visitorshield.chat.Handlers;

import android.app.Application;

/**
 * The app's Application: holds the running instance and its one chat database.
 */
public class AppHandler extends Application {
    private static AppHandler instance;
    private DatabaseHandler dbHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHandler = new DatabaseHandler(this);
    }

    public static AppHandler getInstance() {
        return instance;
    }

    public DatabaseHandler getDBHandler() {
        return dbHandler;
    }
}
