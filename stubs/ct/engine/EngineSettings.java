// Stand-in for the product's engine module: the settings of an engine instance.
package ct.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of an engine instance, each under its path and parameter.
 */
public class EngineSettings {

    private final Map<String, Object> values = new HashMap<>();

    void put(String path, Enum<?> parameter, Object value) {
        values.put(path + "/" + parameter.name(), value);
    }
}
