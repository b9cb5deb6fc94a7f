/*
 * Holds a target URL and its parameters, each value turned into a string with String.valueOf;
 * adding a key twice keeps the last value.
 */
package vpoint.ads;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private Map<String, String> parameters;
    private String url;

    public AdRequest(String url) {
        parameters = new HashMap<String, String>();
        this.url = url;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, String.valueOf(value));
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void reset() {
        parameters.clear();
    }
}
