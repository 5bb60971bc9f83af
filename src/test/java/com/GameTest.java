/*
 * Drives the real MIDlet in MicroEmulator with one emulator shared by all tests. Keys go in
 * through the emulator's display access, and state is read from static fields, from private fields
 * by reflection and from the settings store. Each test begins where the previous one left the
 * game, so name order is a dependency: the list tests run before level 1 opens, and the scoring
 * tests before the final win. Pixel values follow from 29-pixel tiles, so tile (2, 3) is at (58,
 * 87), and cars must fit within 174 by 203.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.jarbull.efw.manager.Command;
import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.Settings;

import unnamed.LevelManager;
import unnamed.Localization;
import unnamed.SettingEntry;

/**
 * Plays the game in MicroEmulator, started once; the tests run in name order, as a player goes
 * from the list through level 1 to level 20.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Not a game action, so press sends the 0 key for it, which the screen receives as 212.
     */
    private static final int RESTART = 0;
    private static LevelScreen screen;
    private static DisplayAccess keys;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the emulator on a 240 by 320 device; the loop below polls up to 100 times, 50 ms
        // apart, for the LevelScreen to become current.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "com.Midlet"});
        for (int i = 0; i < 100 && screen == null; i++) {
            Thread.sleep(50);
            screen = (LevelScreen) Display.getDisplay(EMidlet.getInstance()).getCurrent();
        }
        // Used to inject key presses and commands as if from the device.
        keys = MIDletBridge.getMIDletAccess(EMidlet.getInstance()).getDisplayAccess();
        // the list ignores its first four frames
        Thread.sleep(500);
    }

    /** Holds a key for a few frames, then waits until the list's key cooldown has run out. */
    private static void press(int gameAction) throws Exception {
        // Codes come from the screen, so they match the emulated device's mapping for each game
        // action.
        int code = gameAction == RESTART ? Canvas.KEY_NUM0 : screen.getKeyCode(gameAction);
        keys.keyPressed(code);
        // 120 ms spans more than two 50 ms frames, so the press is seen; with the 280 ms after it,
        // each press takes about 400 ms.
        Thread.sleep(120);
        keys.keyReleased(code);
        Thread.sleep(280);
    }

    private static void press(int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(gameAction);
        }
    }

    /**
     * Reads an int field by reflection, even a private one; owner is null for static fields, as
     * assertList uses.
     */
    private static int field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(owner);
    }

    private static void assertList(int level, int scrollOffset) throws Exception {
        assertEquals(level, field(LevelSelector.class, null, "currentLevel"));
        assertEquals(scrollOffset, field(LevelSelector.class, null, "scrollOffset"));
    }

    /**
     * Runs under the screen's lock, the monitor that the frame loop and keyPressed hold, so
     * nextState is not changed mid-frame; the sleep gives the loop time to load the level.
     */
    private static void open(int level) throws Exception {
        synchronized (screen) {
            new Command(screen, "SETCURRENTLEVEL", Integer.toString(level)).execute();
        }
        Thread.sleep(200);
    }

    /**
     * Polls up to 200 times, 50 ms apart, for the level change, then waits 100 ms more before
     * asserting.
     */
    private static void waitForLevel(int level) throws Exception {
        for (int i = 0; i < 200 && LevelManager.getInstance().getCurrentLevel() != level; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(level, LevelManager.getInstance().getCurrentLevel());
    }

    /**
     * The entries across the five LevelData arrays of a level, indexed from 0 for level 1.
     */
    private static int carCount(int level) {
        return LevelData.blueCars[level - 1].length + LevelData.redCars[level - 1].length + LevelData.yellowCars[level - 1].length
                + LevelData.longHorizontalCars[level - 1].length + LevelData.longVerticalCars[level - 1].length;
    }

    private static Car car(int index) {
        return (Car) LevelScreen.cars.elementAt(index);
    }

    /** Puts the red car of the open level at the board's right edge, as if driven there. */
    private static void driveRedCarOut(int level) {
        synchronized (screen) {
            // The red car's index is taken as the number of blue cars; in level 1 that is one,
            // matching car(1) below.
            Car red = car(LevelData.blueCars[level - 1].length);
            // 174 - 58 puts a two-tile car's right edge on the board's right edge, which Car.step
            // reads as a win.
            red.placeAt(174 - 58, red.getTop());
        }
    }

    /**
     * Left then up move the cursor from its place after a restart to the red car, and fire grabs
     * it.
     */
    private static void grabRedCarOfLevel1() throws Exception {
        press(Canvas.LEFT);
        press(Canvas.UP);
        press(Canvas.FIRE);
    }

    // Level 1: blue car at tile (4, 3), red car at (2, 3), yellow at (0, 1), long vertical at (5, 0).
    private static void assertRedCarOfLevel1At(int x, int moves) {
        // Tile (2, 3) is x 58, y 87; y never changes for this horizontal car.
        Car red = car(1);
        assertEquals(x, red.getLeft());
        assertEquals(87, red.getTop());
        assertEquals(moves, Car.getMoveCount());
    }

    @Test
    public void t01_listScrollsPastRowFiveAndStopsAtTheEnds() throws Exception {
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        // Six downs from level 1 reach level 7; five rows show, so the offset is 7 - 5 = 2, and
        // for level 20 it is 15.
        press(Canvas.DOWN, 6);
        assertList(7, 2);
        press(Canvas.DOWN, 14);
        assertList(20, 15);
        // A press past level 20 changes nothing.
        press(Canvas.DOWN);
        assertList(20, 15);
        press(Canvas.UP, 20);
        assertList(1, 0);
    }

    @Test
    public void t02_fireOnALockedLevelStaysOnTheList() throws Exception {
        // With only level 1 unlocked, fire on level 2 keeps the list; the last up returns to level
        // 1 for the next test.
        assertEquals(1, Midlet.lastLevelValue);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(0, LevelManager.getInstance().getCurrentLevel());
        press(Canvas.UP);
    }

    @Test
    public void t03_fireOpensLevel1() throws Exception {
        press(Canvas.FIRE);
        assertEquals(1, LevelManager.getInstance().getCurrentLevel());
        // Level 1 has four cars.
        assertEquals(4, LevelScreen.cars.size());
        assertEquals(0, Car.getMoveCount());
    }

    @Test
    public void t04_cursorStaysOnTheBoard() throws Exception {
        press(RESTART);
        // Right 2 and down 3 stop at the last tile: 145 = 5 * 29 and 174 = 6 * 29.
        press(Canvas.RIGHT, 2);
        press(Canvas.DOWN, 3);
        assertEquals(145, LevelScreen.cursor.getLeft());
        assertEquals(174, LevelScreen.cursor.getTop());
        // from the blue car's corner down onto its lower tile: still on the car, still its size
        press(RESTART);
        press(Canvas.UP);
        press(Canvas.DOWN, 2);
        // 116 = 4 * 29, the blue car's lower tile, since the car spans rows 3 and 4.
        assertEquals(116, LevelScreen.cursor.getTop());
        assertEquals(58, LevelScreen.cursor.getBoxHeight());
    }

    @Test
    public void t05_grabbedCarSlidesAlongItsAxisAndCountsMoves() throws Exception {
        press(RESTART);
        grabRedCarOfLevel1();
        // One left takes the red car from 58 to 29, counts one move, and leaves the cursor on it.
        press(Canvas.LEFT);
        assertRedCarOfLevel1At(29, 1);
        assertEquals(29, LevelScreen.cursor.getLeft());
    }

    @Test
    public void t06_slideStopsAtAnotherCarAndAtTheEdgeWithoutAMove() throws Exception {
        press(RESTART);
        grabRedCarOfLevel1();
        // The blue car starts at x 116, where the red car's right edge already is, so moving right
        // would overlap: no move counts.
        press(Canvas.RIGHT);
        assertRedCarOfLevel1At(58, 0);
        assertEquals(58, LevelScreen.cursor.getLeft());
        // Three lefts make two moves, 58 to 29 to 0; the third finds no tile left to move onto.
        press(Canvas.LEFT, 3);
        assertRedCarOfLevel1At(0, 2);
    }

    @Test
    public void t07_acrossItsAxisNothingMovesAndFireReleases() throws Exception {
        press(RESTART);
        grabRedCarOfLevel1();
        press(Canvas.UP);
        // Up and down run across a horizontal car's axis, so the car stays.
        press(Canvas.DOWN);
        assertRedCarOfLevel1At(58, 0);
        press(Canvas.FIRE);
        // After fire releases the car, left moves only the cursor, to 29.
        press(Canvas.LEFT);
        assertRedCarOfLevel1At(58, 0);
        assertEquals(29, LevelScreen.cursor.getLeft());
    }

    @Test
    public void t08_restartPutsCarsMovesAndSecondsBackWithOneClock() throws Exception {
        press(RESTART);
        grabRedCarOfLevel1();
        press(Canvas.LEFT);
        assertRedCarOfLevel1At(29, 1);
        press(RESTART);
        assertRedCarOfLevel1At(58, 0);
        // After 2.2 s, a single running clock gives 2 to 4 seconds; a second clock left running
        // would count faster.
        assertTrue(field(LevelScreen.class, screen, "seconds") <= 1);
        Thread.sleep(2200);
        int seconds = field(LevelScreen.class, screen, "seconds");
        assertTrue("seconds " + seconds, seconds >= 2 && seconds <= 4);
    }

    @Test
    public void t09_everyLevelLoadsWithItsCarsOnTheBoardAndApart() throws Exception {
        // open goes through a command, not the list, so locked levels load too.
        for (int level = 1; level <= 20; level++) {
            open(level);
            int count = carCount(level);
            assertEquals(count, LevelScreen.cars.size());
            assertEquals(1, LevelData.redCars[level - 1].length);
            for (int i = 0; i < count; i++) {
                Car c = car(i);
                // Each car lies within the 174 by 203 board, and each pair is checked to be apart
                // on at least one axis.
                assertTrue(c.getLeft() >= 0 && c.getTop() >= 0 && c.getLeft() + c.getCarWidth() <= 174 && c.getTop() + c.getCarHeight() <= 203);
                for (int j = 0; j < i; j++) {
                    Car d = car(j);
                    assertTrue("level " + level, c.getLeft() >= d.getLeft() + d.getCarWidth() || d.getLeft() >= c.getLeft() + c.getCarWidth()
                            || c.getTop() >= d.getTop() + d.getCarHeight() || d.getTop() >= c.getTop() + c.getCarHeight());
                }
            }
        }
    }

    private static void solveLevel1() throws Exception {
        open(1);
        // Grabs the blue car, moves it down one row out of row 3 and releases it, then grabs the
        // red car and drives it two tiles right to the board's edge.
        press(Canvas.UP);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        grabRedCarOfLevel1();
        press(Canvas.RIGHT, 2);
        // The win locks input at once, and the next level loads later, hence the wait.
        assertTrue(LevelScreen.inputLocked);
        waitForLevel(2);
    }

    @Test
    public void t10_solvingLevel1StoresItsScoreUnlocksAndLoadsLevel2() throws Exception {
        solveLevel1();
        Settings settings = EMidlet.getInstance().getSettings();
        int score = Integer.parseInt(settings.get("scorelevel1"));
        // On a first win both keys hold the same value: scorelevel1 keeps the best score,
        // levelscore1 the last one Level.save wrote.
        assertTrue("score " + score, score > 4800 && score <= 5000 - 30);
        assertEquals(Integer.toString(score), settings.get("levelscore1"));
        assertEquals(2, Midlet.lastLevelValue);
        assertEquals("2", settings.get("lastlevel"));
        assertEquals(carCount(2), LevelScreen.cars.size());
        assertEquals(0, Car.getMoveCount());
    }

    @Test
    public void t11_aWorseScoreLeavesTheBetterOneStored() throws Exception {
        Settings settings = EMidlet.getInstance().getSettings();
        // Seeding 9999 makes the new result worse, so only levelscore1 changes.
        settings.put(new SettingEntry("scorelevel1", "9999"));
        solveLevel1();
        assertEquals("9999", settings.get("scorelevel1"));
        assertTrue(Integer.parseInt(settings.get("levelscore1")) < 9999);
        assertEquals(2, Midlet.lastLevelValue);
    }

    @Test
    public void t12_winningLevels19And20OpensLevel20ThenShowsTheWinScreen() throws Exception {
        // Unlocking 19 lets its win raise lastLevelValue to 20; the win on 20 keeps it there and
        // goes back to level 0 with the youwinscreen alert.
        Midlet.lastLevelValue = 19;
        open(19);
        driveRedCarOut(19);
        waitForLevel(20);
        assertEquals(20, Midlet.lastLevelValue);
        driveRedCarOut(20);
        waitForLevel(0);
        assertEquals(20, Midlet.lastLevelValue);
        assertEquals("20", EMidlet.getInstance().getSettings().get("lastlevel"));
        Alert alert = (Alert) Display.getDisplay(EMidlet.getInstance()).getCurrent();
        assertEquals(Localization.getText("youwinscreen"), alert.getString());
        // Dismissing the alert returns the display to the game screen.
        keys.commandAction(Alert.DISMISS_COMMAND, alert);
        Thread.sleep(200);
        assertTrue(Display.getDisplay(EMidlet.getInstance()).getCurrent() == screen);
    }

    @Test
    public void t13_settingsWrittenByOneStoreAreReadByANewOne() {
        // A fresh instance reads from the record store, so the value does not come from the
        // writer's memory.
        new Settings().put(new SettingEntry("lastlevel", "7"));
        assertEquals("7", new Settings().get("lastlevel"));
    }
}
