/*
 * Keeps a level-select list in static fields shared by every instance. handleInput moves the
 * highlighted level with up and down and opens an unlocked level on fire. The static draw shows
 * five rows starting at scrollOffset + 1, with lock icons and best scores. Keys are acted on only
 * when moveCooldown reaches 0, which spaces out presses.
 */
package com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import com.jarbull.efw.manager.Command;

import unnamed.ImageCache;
import unnamed.Localization;
import unnamed.TextRenderer;

public final class LevelSelector {
    private static int maxLevel = 20;
    private static int currentLevel = 1;
    /**
     * Starts at 4, so the first four calls ignore keys. Each accepted key sets it to 5, and the
     * decrement at the end leaves four calls skipped before the next key is read.
     */
    private static int moveCooldown = 4;
    private static int scrollOffset = 0;

    public final void handleInput(int keys) {
        if (moveCooldown == 0) {
	    // fire: open the highlighted level if it is already unlocked
	    if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
		if (Midlet.lastLevelValue >= currentLevel) {
			String command = currentLevel > 0 ? Integer.toString(currentLevel) : "0";
			new Command(this, "SETCURRENTLEVEL", command).execute();
			moveCooldown = 5;
		}
	    }
            // down
            if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
                // At the last level this returns before the cooldown countdown, and an up key in
                // the same call is skipped.
                if (currentLevel == maxLevel) {
                    return;
                }
                if (currentLevel < maxLevel) {
                    currentLevel++;
                    // Past level 5 the list scrolls one row per step, so level 6 shows levels 2 to
                    // 6.
                    if (currentLevel > 5) {
                        scrollOffset++;
                    }
                }
                moveCooldown = 5;
            }
            // up
            if ((keys & GameCanvas.UP_PRESSED) != 0) {
                if (currentLevel > 1) {
                    currentLevel--;
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                }
                moveCooldown = 5;
            }
        }
        if (moveCooldown > 0) {
            moveCooldown--;
        }
    }

    public static void draw(Graphics g) {
        g.drawImage(ImageCache.getInstance().getImage("/res/framework/images/background_screen.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Rows sit at row * 25 + 28. From level 5 on, the highlight stays on the fifth row at y
        // 153 while the list scrolls.
        if (currentLevel < 5) {
            g.drawImage(ImageCache.getInstance().getImage("/res/framework/images/button.png"), 26, currentLevel * 25 + 28, Graphics.TOP | Graphics.LEFT);
        }
        if (currentLevel >= 5) {
            g.drawImage(ImageCache.getInstance().getImage("/res/framework/images/button.png"), 26, 153, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < 5; i++) {
            if (i + 1 + scrollOffset <= Midlet.lastLevelValue) {
                // Icons are right-aligned to x 56 using the open icon's width, and the text starts
                // just after, at 57.
                g.drawImage(ImageCache.getInstance().getImage("/res/framework/images/level_open.png"), 56 - ImageCache.getInstance().getImage("/res/framework/images/level_open.png").getWidth(), (i + 1) * 25 + 28, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(ImageCache.getInstance().getImage("/res/framework/images/level_close.png"), 56 - ImageCache.getInstance().getImage("/res/framework/images/level_open.png").getWidth(), (i + 1) * 25 + 28, Graphics.TOP | Graphics.LEFT);
            }
            TextRenderer.getInstance().drawText(g, Localization.getText("level") + (i + 1 + scrollOffset) + " - " + LevelScreen.getScoreForLevel(i + 1 + scrollOffset), 57, (i + 1) * 25 + 28);
        }
    }
}
