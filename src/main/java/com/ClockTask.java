package com;

import java.util.TimerTask;

/**
 * Adds a second to the level's clock until the level is won.
 */
final class ClockTask extends TimerTask {
    private LevelScreen screen;

    ClockTask(LevelScreen screen) {
        this.screen = screen;
    }

    public void run() {
        if (!LevelScreen.inputLocked) {
            LevelScreen.tickSeconds(screen);
        }
    }
}
