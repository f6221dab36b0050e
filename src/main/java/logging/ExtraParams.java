package logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple key-value data container for providing params for {@code ParamsProvider}
 */
public class ExtraParams {

    /**
     * Map of key-value params.
     */
    public Map<String, String> params = new HashMap<>();
}
