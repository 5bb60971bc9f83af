package unnamed;

/**
 * One setting, a key and its text, as the settings store takes it.
 */
public final class SettingEntry {
    public final String key;
    public final String value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
