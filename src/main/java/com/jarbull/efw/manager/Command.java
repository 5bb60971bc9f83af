/*
 * Turns a named command into a level change. It sets the current level in LevelManager and puts
 * the same number into the current GameScreen's nextState, which that screen's loop loads before
 * its next draw.
 */
package com.jarbull.efw.manager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import unnamed.LevelManager;
import unnamed.Localization;

/**
 * A command: SETCURRENTLEVEL opens a level (a number, or "next"); OPENMENU leaves play and shows
 * the named text until it is dismissed.
 */
public class Command {
    private String name;
    private String value;

    public Command(Object source, String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void execute() {
        Display display = Display.getDisplay(EMidlet.getInstance());
        // The current displayable must be a GameScreen, or the cast throws ClassCastException.
        GameScreen screen = (GameScreen) display.getCurrent();
        LevelManager levels = LevelManager.getInstance();
        if (name.equals("SETCURRENTLEVEL")) {
            // For example, "next" on level 1 sets level 2; any other value must parse as an int,
            // or NumberFormatException is thrown.
            levels.setCurrentLevel(value.equals("next") ? levels.getCurrentLevel() + 1 : Integer.parseInt(value));
            screen.nextState = levels.getCurrentLevel();
        } else if (name.equals("OPENMENU")) {
            levels.setCurrentLevel(0);
            screen.nextState = 0;
            Alert alert = new Alert(null, Localization.getText(value), null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            // The two-argument setCurrent shows the alert and returns to screen once it is
            // dismissed.
            display.setCurrent(alert, screen);
        }
    }
}
