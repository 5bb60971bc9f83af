/*
 * Runs the sliding-car puzzle screen. At current level 0 it passes keys and drawing to a
 * LevelSelector. Otherwise it builds a 6-column by 7-row tile board, places the level's cars from
 * LevelData, and lets a cursor pick and grab cars. handleKey moves the cursor and records
 * moveDirection, and update() recolours the cursor, marks the grabbed car, steps every car and
 * counts frames once inputLocked is set. The board, cursor, cars and the grab flags are static so
 * the static moveCar can reach them. After the win delay, update() scores the level, stores the
 * best score, unlocks the next level and issues a command to move on.
 */
package com;

import com.jarbull.efw.manager.Command;
import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.GameScreen;
import com.jarbull.efw.manager.Settings;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.Cursor;
import unnamed.ImageCache;
import unnamed.LayerGroup;
import unnamed.LevelManager;
import unnamed.Localization;
import unnamed.SettingEntry;
import unnamed.TextRenderer;
import unnamed.TileBoard;
import unnamed.TimerRegistry;

final class LevelScreen extends GameScreen {
    /**
     * Last direction key as a code, matching the moveCar branches: 1 right, 2 left, 3 up, 4 down.
     * It is set to 0 at the moment a car is grabbed.
     */
    public static int moveDirection = 0;
    /**
     * Zero-based index into the LevelData arrays, one less than LevelManager's current level.
     */
    private static int levelIndex = 0;
    /**
     * Set to 1 at each level start and replaced by the computed score when the level ends.
     */
    private static int score;
    private LevelSelector levelSelector;
    public static TileBoard board;
    private LayerGroup carLayer;
    private BitmapFont moveFont;
    private Timer counterTimer;
    public static Cursor cursor;
    public static Vector cars;
    /**
     * ready is false while a level is being built, which keeps update() in its selector branch.
     * running is true only while a level is shown and gates the level parts of update() and
     * draw().
     */
    private boolean ready = false;
    private boolean running = false;
    public static int boardWidth;
    public static int boardHeight;
    public static boolean grabbed;
    private Car newCar;
    /**
     * Counts drawn frames of the win banner to alternate its two images.
     */
    private int winFrame = 0;
    /**
     * Index in cars of the car the cursor last landed on, used to clear that car's direction and
     * shrink the cursor once it moves off.
     */
    private int selectedIndex = 0;
    /**
     * Frames counted while inputLocked is set: at 25 the win banner appears, and at 60 the level
     * ends.
     */
    private int ticks;
    private int seconds = 0;
    public static boolean inputLocked;
    public static int tileWidth = 29;
    public static int tileHeight = 29;
    /**
     * Car sizes in pixels as whole 29-pixel tiles: a blue car is 1x2 tiles, a red or yellow car
     * 2x1, and a long car 3x1, used turned for the vertical long car.
     */
    private int blueCarWidth = 29;
    private int blueCarHeight = 58;
    private int redCarWidth = 58;
    private int redCarHeight = 29;
    private int longCarWidth = 87;
    private int longCarHeight = 29;
    /**
     * Cursor step per key press: one tile, 29 pixels.
     */
    private static int moveStep = tileWidth;
    /**
     * Tile ids for the board background, one inner array per row: 7 rows of 6 columns, ids 1 to 42
     * in reading order.
     */
    private int[][] layout = {
	{ 1, 2, 3, 4, 5, 6 },
	{ 7, 8, 9, 10, 11, 12 },
	{ 13, 14, 15, 16, 17, 18 },
	{ 19, 20, 21, 22, 23, 24 },
	{ 25, 26, 27, 28, 29, 30 },
	{ 31, 32, 33, 34, 35, 36 },
	{ 37, 38, 39, 40, 41, 42 }
    };

    /**
     * State 0 sets up the selector; any positive state loads the current level. ready stays false
     * while loading, so update() keeps to the selector branch.
     */
    public final void loadState(int state) {
        if (state == 0) {
            ready = running = false;
            levelSelector = new LevelSelector();
            ImageCache.getInstance().load("/images/level_open.png");
            ImageCache.getInstance().load("/images/level_close.png");
            ImageCache.getInstance().load("/images/background_screen.png");
            ImageCache.getInstance().load("/images/button.png");
            ready = true;
            running = false;
        }
        if (state > 0) {
            levelSelector = null;
            ready = false;
            running = false;
            // Current level 3, for example, loads LevelData row 2.
            levelIndex = LevelManager.getInstance().getCurrentLevel() - 1;
            initLevel();
            ready = true;
            running = true;
        }
    }

    /**
     * Calls unload() first so a restart cancels the old clock timer instead of adding a second one.
     */
    private void initLevel() {
        unload();
        inputLocked = false;
        ticks = 0;
        winFrame = 0;
        seconds = 0;
        score = 1;
        moveFont = new BitmapFont("123", "/res/fonts/123.png", "/res/fonts/123.txt");
        grabbed = false;
        carLayer = new LayerGroup();
        // Columns come from a row's length (6) and rows from the row count (7). The pixel size is
        // read back from the board rather than computed here.
        board = new TileBoard(layout[1].length, layout.length, "/images/fon.png", tileWidth, tileHeight);
        boardWidth = board.getPixelWidth();
        boardHeight = board.getPixelHeight();
        // layout is indexed row first, while putTile takes column j then row i.
        for (int i = 0; i < board.getRowCount(); i++) {
            for (int j = 0; j < board.getColumnCount(); j++) {
                board.putTile(j, i, layout[i][j]);
            }
        }
        cars = new Vector();
        // LevelData gives each car's position in tile units, so tile (2,3) becomes pixel (58,87)
        // with 29-pixel tiles.
        for (int i = 0; i < LevelData.blueCars[levelIndex].length; i++) {
            int carX = LevelData.blueCars[levelIndex][i][0] * board.getTileWidth();
            int carY = LevelData.blueCars[levelIndex][i][1] * board.getTileHeight();
            newCar = new Car("/images/blue_car.png", blueCarWidth, blueCarHeight);
            newCar.placeAt(carX, carY);
            cars.addElement(newCar);
            carLayer.addLayer(newCar);
        }
        for (int i = 0; i < LevelData.redCars[levelIndex].length; i++) {
            int carX = LevelData.redCars[levelIndex][i][0] * board.getTileWidth();
            int carY = LevelData.redCars[levelIndex][i][1] * board.getTileHeight();
            newCar = new Car("/images/red_car.png", redCarWidth, redCarHeight);
            // Only red cars are marked as the target.
            newCar.setTarget(true);
            newCar.placeAt(carX, carY);
            cars.addElement(newCar);
            carLayer.addLayer(newCar);
        }
        for (int i = 0; i < LevelData.yellowCars[levelIndex].length; i++) {
            int carX = LevelData.yellowCars[levelIndex][i][0] * board.getTileWidth();
            int carY = LevelData.yellowCars[levelIndex][i][1] * board.getTileHeight();
            // Yellow cars reuse the red car size, 2 tiles by 1.
            newCar = new Car("/images/yellow_car.png", redCarWidth, redCarHeight);
            newCar.placeAt(carX, carY);
            cars.addElement(newCar);
            carLayer.addLayer(newCar);
        }
        for (int i = 0; i < LevelData.longHorizontalCars[levelIndex].length; i++) {
            int carX = LevelData.longHorizontalCars[levelIndex][i][0] * board.getTileWidth();
            int carY = LevelData.longHorizontalCars[levelIndex][i][1] * board.getTileHeight();
            newCar = new Car("/images/long_car1.png", longCarWidth, longCarHeight);
            newCar.placeAt(carX, carY);
            cars.addElement(newCar);
            carLayer.addLayer(newCar);
        }
        for (int i = 0; i < LevelData.longVerticalCars[levelIndex].length; i++) {
            int carX = LevelData.longVerticalCars[levelIndex][i][0] * board.getTileWidth();
            int carY = LevelData.longVerticalCars[levelIndex][i][1] * board.getTileHeight();
            // Width and height are passed swapped, giving a 29x87 car three tiles tall.
            newCar = new Car("/images/long_car2.png", longCarHeight, longCarWidth);
            newCar.placeAt(carX, carY);
            cars.addElement(newCar);
            carLayer.addLayer(newCar);
        }
        carLayer.addLayer(board);
        cursor = new Cursor("car");
        cursor.setActive(true);
        cursor.setDrawBorder(true);
        cursor.setDrawFill(true);
        cursor.setAnimated(true);
        cursor.setLineWidth(2);
        // 983260 marks a free cursor; update() switches it to 16714254 while a car is grabbed, and
        // moveCar checks for that value.
        cursor.setColor(983260);
        cursor.setSize(tileWidth, tileHeight);
        // Starts on tile (4,4), pixel (116,116).
        cursor.moveTo(tileWidth * 4, tileHeight * 4);
        // Fires ClockTask at once and then every second. It is registered so the cancelAll() calls
        // in unload() and update() reach it.
        counterTimer = new Timer();
        TimerRegistry.getInstance().register(counterTimer);
        counterTimer.schedule(new ClockTask(this), 0L, 1000L);
    }

    /**
     * Drops the level objects and cancels registered timers. initLevel also calls it before
     * building a level. The static flags moveDirection, grabbed and inputLocked are left as they
     * are.
     */
    public final void unload() {
        levelSelector = null;
        carLayer = null;
        board = null;
        newCar = null;
        cars = null;
        TimerRegistry.getInstance().cancelAll();
        counterTimer = null;
        cursor = null;
        System.gc();
    }

    public final void handleKey(int key) {
        // Level 0 means the selector is active, so level keys are ignored.
        if (LevelManager.getInstance().getCurrentLevel() == 0) {
            return;
        }
        switch (key) {
	    // Rebuilds the current level from scratch, resetting the clock, cursor and cars.
	    case 212:
		initLevel();
		return;                
            // The four arrow cases (221 up, 222 down, 223 left, 224 right) share one pattern: move
            // a free cursor one tile, then fit the cursor to the car now under its top-left
            // corner.
            case 221: {
                if (inputLocked) {
                    return;
                }
                moveDirection = 3;
                // While a car is grabbed, the cursor does not move here and only moveDirection is
                // recorded.
                if (!grabbed) {
                    moveCar(3);
                }
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    if (!grabbed) {
			// Hit test of the cursor's top-left pixel against the car's box. A 2x1 car at (58,87)
			// and a cursor at (87,87) match, since 58 <= 87 < 116 and 87 <= 87 <116.
			if (cursor.getLeft() >= carSprite.getLeft() && cursor.getLeft() < carSprite.getLeft() + carSprite.getCarWidth() && cursor.getTop() >= carSprite.getTop() && cursor.getTop() < carSprite.getTop() + carSprite.getCarHeight()) {
				cursor.setSize(carSprite.getCarWidth(), carSprite.getCarHeight());
				// The cursor snaps to the car's origin only when the car's direction changes. Case
				// 225 needs that exact origin to find a car to grab.
				if (carSprite.getDirection() != 3) {
					carSprite.setDirection(3);
					cursor.moveTo(carSprite.getLeft(), carSprite.getTop());
				}
				selectedIndex = i;
			} else if (selectedIndex == i) {
				cursor.setSize(tileWidth, tileHeight);
				carSprite.setDirection(0);
			}
                    }
                }
                return;
            }
            // Same pattern as the up case, with direction 4 (down).
            case 222: {
                if (inputLocked) {
                    return;
                }
                moveDirection = 4;
                if (!grabbed) {
                    moveCar(4);
                }
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    if (!grabbed) {
			if (cursor.getLeft() >= carSprite.getLeft() && cursor.getLeft() < carSprite.getLeft() + carSprite.getCarWidth() && cursor.getTop() >= carSprite.getTop() && cursor.getTop() < carSprite.getTop() + carSprite.getCarHeight()) {
				cursor.setSize(carSprite.getCarWidth(), carSprite.getCarHeight());
				if (carSprite.getDirection() != 4) {
					carSprite.setDirection(4);
					cursor.moveTo(carSprite.getLeft(), carSprite.getTop());
				}
				selectedIndex = i;
			} else if (selectedIndex == i) {
				cursor.setSize(tileWidth, tileHeight);
				carSprite.setDirection(0);
			}
                    }
                }
                return;
            }
            // Same pattern, with direction 2 (left).
            case 223: {
                if (inputLocked) {
                    return;
                }
                moveDirection = 2;
                if (!grabbed) {
                    moveCar(2);
                }
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    if (!grabbed) {
			if (cursor.getLeft() >= carSprite.getLeft() && cursor.getLeft() < carSprite.getLeft() + carSprite.getCarWidth() && cursor.getTop() >= carSprite.getTop() && cursor.getTop() < carSprite.getTop() + carSprite.getCarHeight()) {
				cursor.setSize(carSprite.getCarWidth(), carSprite.getCarHeight());
				if (carSprite.getDirection() != 2) {
					carSprite.setDirection(2);
					cursor.moveTo(carSprite.getLeft(), carSprite.getTop());
				}
				selectedIndex = i;
			} else if (selectedIndex == i) {
				cursor.setSize(tileWidth, tileHeight);
				carSprite.setDirection(0);
			}
                    }
                }
                return;
            }
            // Same pattern, with direction 1 (right).
            case 224: {
                if (inputLocked) {
                    return;
                }
                moveDirection = 1;
                if (!grabbed) {
                    moveCar(1);
                }
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    if (!grabbed) {
			if (cursor.getLeft() >= carSprite.getLeft() && cursor.getLeft() < carSprite.getLeft() + carSprite.getCarWidth() && cursor.getTop() >= carSprite.getTop() && cursor.getTop() < carSprite.getTop() + carSprite.getCarHeight()) {
				cursor.setSize(carSprite.getCarWidth(), carSprite.getCarHeight());
				if (carSprite.getDirection() != 1) {
					carSprite.setDirection(1);
					cursor.moveTo(carSprite.getLeft(), carSprite.getTop());
				}
				selectedIndex = i;
			} else if (selectedIndex == i) {
				cursor.setSize(tileWidth, tileHeight);
				carSprite.setDirection(0);
			}
                    }
                }
                return;
            }
            case 225: {
                if (inputLocked) {
                    return;
                }
                // toggle grabbing the car under the cursor
                boolean found = false;
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    // A match needs the cursor exactly on a car's top-left corner, as the snap in
                    // the arrow cases provides. Pressing on any other cell clears grabbed.
                    if (cursor.getLeft() == carSprite.getLeft() && cursor.getTop() == carSprite.getTop()) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    if (!grabbed) {
                        grabbed = true;
                        moveDirection = 0;
                    } else {
                        grabbed = false;
                    }
                    return;
                }
                grabbed = false;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Moves the cursor one tile in dir (1 right, 2 left, 3 up, 4 down) if it stays on the board.
     * The right and down limits subtract one tile plus the box size. On a board 174 pixels wide, a
     * one-tile cursor at x 116 may move to 145 (116 <= 174 - 29 - 29), but no further, since 145 >
     * 116.
     */
    public static void moveCar(int dir) {
        // a grabbed car (red cursor) only moves along its own axis
        if (cursor.getColor() == 16714254) {
            // A box wider than tall is a horizontal car, which moves only left or right. Otherwise
            // it moves only up or down.
            if (cursor.getBoxWidth() > cursor.getBoxHeight()) {
                if (dir == 1 && cursor.getLeft() <= board.getLeft() + board.getPixelWidth() - tileWidth - cursor.getBoxWidth()) {
                    cursor.moveBy(moveStep, 0);
                }
                if (dir == 2 && cursor.getLeft() >= board.getLeft() + tileWidth) {
                    cursor.moveBy(-moveStep, 0);
                }
            } else {
                if (dir == 3 && cursor.getTop() >= tileHeight) {
                    cursor.moveBy(0, -moveStep);
                }
                // The down limit uses tileWidth, equal to tileHeight here (29).
                if (dir == 4 && cursor.getTop() <= boardHeight - tileWidth - cursor.getBoxHeight()) {
                    cursor.moveBy(0, moveStep);
                }
            }
        } else {
            if (dir == 1 && cursor.getLeft() <= board.getLeft() + board.getPixelWidth() - tileWidth - cursor.getBoxWidth()) {
                cursor.moveBy(moveStep, 0);
            }
            if (dir == 2 && cursor.getLeft() >= board.getLeft() + tileWidth) {
                cursor.moveBy(-moveStep, 0);
            }
            if (dir == 3 && cursor.getTop() >= tileHeight) {
                cursor.moveBy(0, -moveStep);
            }
            if (dir == 4 && cursor.getTop() <= boardHeight - tileWidth - cursor.getBoxHeight()) {
                cursor.moveBy(0, moveStep);
            }
        }
    }

    /**
     * At level 0 only the selector is drawn. During a level, each frame draws the car layer, the
     * cursor, a bar below the board with moves, level and elapsed seconds, and a side image right
     * of the board.
     */
    public final void draw(Graphics g) {
        if (LevelManager.getInstance().getCurrentLevel() == 0) {
            TextRenderer.getInstance().setFont(TextRenderer.findFont("space"));
            getKeyStates();
	    if (levelSelector != null) {
	    	LevelSelector.draw(g);
	    }
            return;
        }
        if (running) {
            carLayer.drawAt(g, 0, 0);
            cursor.draw(g);
	    g.drawImage(ImageCache.getInstance().getImage("/images/bar.png"), 0, boardHeight, 0);
	    TextRenderer.getInstance().setFont(moveFont);
	    TextRenderer.getInstance().drawText(g, Localization.getText("moves") + Car.getMoveCount(), 5, boardHeight + 3);
	    TextRenderer.getInstance().drawText(g, Localization.getText("level") + LevelManager.getInstance().getCurrentLevel(), tileWidth * 2 + 10, boardHeight + 3);
	    TextRenderer.getInstance().drawText(g, " " + Localization.getText("time") + seconds, tileWidth * 4, boardHeight + 3);
            g.drawImage(ImageCache.getInstance().getImage("/images/fon1.png"), boardWidth, 0, 0);
            // The banner appears 25 frames after inputLocked starts the counter. winFrame picks
            // win.png on every 7th frame, such as frames 7 and 14, and win2.png otherwise.
            if (ticks >= 25) {
                winFrame++;
                if (winFrame % 7 == 0) {
                    g.drawImage(ImageCache.getInstance().getImage("/images/win.png"), 0, 0, 0);
                } else {
                    g.drawImage(ImageCache.getInstance().getImage("/images/win2.png"), 0, 0, 0);
                }
                return;
            }
        }
    }

    /**
     * While the selector is shown (level 0 or a level still loading), keys go to it. During a
     * level, this keeps the cursor colour and car selection in step with grabbed, advances each
     * car, and finishes the level at tick 60.
     */
    public final void update() {
        if (LevelManager.getInstance().getCurrentLevel() == 0 || !ready) {
            int keys = getKeyStates();
            if (levelSelector != null) {
                levelSelector.handleInput(keys);
                running = false;
                return;
            }
            return;
        }
        if (running) {
            if (grabbed) {
                // Only the car whose origin equals the cursor's is selected. The red colour then
                // puts moveCar in its axis-locked branch.
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    if (cursor.getLeft() == carSprite.getLeft() && cursor.getTop() == carSprite.getTop()) {
                        carSprite.setSelected(true);
                        cursor.setColor(16714254);
                    }
                }
            } else {
                // Released: the cursor takes the free colour again and every car is deselected.
                cursor.setColor(983260);
                for (int i = 0; i < cars.size(); i++) {
                    Car carSprite = (Car) cars.elementAt(i);
                    carSprite.setSelected(false);
                }
            }
            for (int i = 0; i < cars.size(); i++) {
                Car carSprite = (Car) cars.elementAt(i);
                carSprite.step();
            }
            // after the level is won, wait 60 frames before saving and moving on
            if (ticks == 60) {
                inputLocked = false;
                // Starts at 5000 and loses 10 per second and 10 per move: 30 seconds and 20 moves
                // give 5000 - 300 - 200 = 4500. Slow or long solutions can push it below zero.
                score = (5000 - (seconds * 10)) - (Car.getMoveCount() * 10);
                int levelNumber = levelIndex + 1;
                String scoreKey = "scorelevel" + levelNumber;
                Settings settings = EMidlet.getInstance().getSettings();
                int currentScore = 0;
                // A missing or non-numeric stored score counts as 0, so any positive first score
                // is saved.
                try {
                    currentScore = Integer.parseInt(settings.get(scoreKey));
                } catch (Exception e1) {
                    currentScore = 0;
                }
                if (score > currentScore) {
                    settings.put(new SettingEntry(scoreKey, Integer.toString(score)));
                }
                // Unlocks one more level only when this level is at or past the furthest unlocked
                // level, and never beyond the last level, 20.
                if (Midlet.lastLevelValue < 20 && Midlet.lastLevelValue <= levelIndex + 1) {
                    // With the furthest level at 3, finishing level 3 unlocks 4. Replaying level 1
                    // leaves it at 3.
                    Midlet.lastLevelValue++;
                }
                // Levels 1 to 19 go on to the next level, while finishing level 20 (index 19)
                // opens the win screen. Both paths save the score on the level numbered levelIndex
                // + 1.
                if (levelIndex < 19) {
                    LevelManager.getInstance().getLevel(levelIndex + 1).setScore(score);
                    LevelManager.getInstance().getLevel(levelIndex + 1).save();
                    Midlet.getInstance().getSettings().put(new SettingEntry("lastlevel", Integer.toString(Midlet.lastLevelValue)));
                    carLayer = null;
                    cars = null;
                    TimerRegistry.getInstance().cancelAll();
                    new Command(this, "SETCURRENTLEVEL", "next").execute();
                } else {
                    LevelManager.getInstance().getLevel(levelIndex + 1).setScore(score);
                    LevelManager.getInstance().getLevel(levelIndex + 1).save();
                    Midlet.getInstance().getSettings().put(new SettingEntry("lastlevel", Integer.toString(Midlet.lastLevelValue)));
                    carLayer = null;
                    cars = null;
                    TimerRegistry.getInstance().cancelAll();
                    new Command(this, "OPENMENU", "youwinscreen").execute();
                }
                // inputLocked is already cleared here, so the counter stays at 0 until a lock is
                // set again.
                ticks = 0;
            }
            if (inputLocked) {
                ticks++;
            }
        }
    }

    /**
     * Best stored score for a one-based level number, or 0 when it is absent or not a number. The
     * selector lists these scores.
     */
    public static int getScoreForLevel(int level) {
        Settings settings = EMidlet.getInstance().getSettings();
        String scoreKey = "scorelevel" + level;
        int score = 0;
        try {
            score = Integer.parseInt(settings.get(scoreKey));
        } catch (Exception e) {
            score = 0;
        }
        return score;
    }

    /**
     * Lets code in the package advance the private seconds field. It returns the value from before
     * the increment.
     */
    static int tickSeconds(LevelScreen s) {
        return s.seconds++;
    }
}
