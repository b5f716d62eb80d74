// Stand-in for the product's engine module: settings seen under one path.
package ct.engine;

/**
 * The part of engine settings under one path, such as an engine id.
 */
public class SettingsWithPath {

    final EngineSettings settings;
    final String path;

    SettingsWithPath(EngineSettings settings, String path) {
        this.settings = settings;
        this.path = path;
    }
}
