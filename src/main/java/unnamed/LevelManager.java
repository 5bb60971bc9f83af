package unnamed;

import java.util.Hashtable;

import com.jarbull.efw.manager.EMidlet;

/**
 * The level being played (0 is the level list) and one Level object for each level number.
 */
public final class LevelManager {
    private static LevelManager instance;
    private int currentLevel = 0;
    private Hashtable levels = new Hashtable();

    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int level) {
        currentLevel = level;
    }

    public Level getLevel(int number) {
        Level level = (Level) levels.get(new Integer(number));
        if (level == null) {
            level = new Level(number);
            levels.put(new Integer(number), level);
        }
        return level;
    }

    /**
     * The last score of a level; save() writes it to the settings as levelscoreN.
     */
    public static final class Level {
        private int number;
        private int score;

        Level(int number) {
            this.number = number;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void save() {
            EMidlet.getInstance().getSettings().put(new SettingEntry("levelscore" + number, Integer.toString(score)));
        }
    }
}
