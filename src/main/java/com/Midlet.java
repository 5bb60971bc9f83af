package com;

import javax.microedition.lcdui.Display;

import com.jarbull.efw.manager.EMidlet;

import unnamed.BitmapFont;

/**
 * The game's MIDlet: opens the level list, with levels up to lastLevelValue unlocked.
 */
public class Midlet extends EMidlet {
    /**
     * The highest unlocked level, kept in the settings as lastlevel.
     */
    public static int lastLevelValue = 1;
    private LevelScreen screen;

    protected void startApp() {
        if (screen != null) {
            return;
        }
        String stored = getSettings().get("lastlevel");
        lastLevelValue = stored != null ? Integer.parseInt(stored) : 1;
        new BitmapFont("space", "/res/fonts/space.png", "/res/fonts/space.txt");
        screen = new LevelScreen();
        screen.loadState(0);
        Display.getDisplay(this).setCurrent(screen);
    }
}
