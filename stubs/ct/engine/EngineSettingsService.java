// Stand-in for the product's engine module: sets engine settings.
package ct.engine;

/**
 * Sets the parameters of engine settings.
 */
public class EngineSettingsService {

    private static final EngineSettingsService INSTANCE = new EngineSettingsService();

    public static EngineSettingsService getInstance() {
        return INSTANCE;
    }

    public SettingsWithPath createSettingsWithPath(EngineSettings settings, String path) {
        return new SettingsWithPath(settings, path);
    }

    public void set(SettingsWithPath settingsWithPath, Enum<?> parameter, Object value) {
        settingsWithPath.settings.put(settingsWithPath.path, parameter, value);
    }
}
