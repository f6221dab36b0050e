package adrequest;

import java.util.Map;

/**
 * Adds the app's and device's parameters to each ad request.
 */
public interface RequestParamsListener {

    void addParams(Map<String, String> params);
}
