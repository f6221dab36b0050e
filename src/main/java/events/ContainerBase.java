package events;

/**
 * Sticky request to open a launcher shortcut, posted by UriHandlerActivity for a
 * quabezo://shortcut/&lt;id&gt; link and handled by MainActivity.
 */
public class ContainerBase {
    private final String shortcutId;

    public ContainerBase(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getShortcutId() {
        return shortcutId;
    }
}
