package app.callback;

/**
 * Listener interface which gets notified with a key and an identifier.
 */
public interface ValueChangeListener {

    /**
     * Custom handling method which gets called with a key and an identifier
     *
     * @param key        The item key
     * @param identifier The item id
     */
    void onValueChanged(String key, String identifier);
}
