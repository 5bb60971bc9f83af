package com.jarbull.efw.manager;

import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet of the framework; keeps the running instance and its one settings store.
 */
public abstract class EMidlet extends MIDlet {
    private static EMidlet instance;
    private Settings settings;

    protected EMidlet() {
        instance = this;
    }

    public static EMidlet getInstance() {
        return instance;
    }

    public Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
