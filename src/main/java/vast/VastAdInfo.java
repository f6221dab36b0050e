package vast;

/**
 * What a VAST ad says about itself: its title, description and the call to action of its
 * extensions.
 */
public class VastAdInfo {
    private final String title;
    private final String description;
    private final String callToAction;

    public VastAdInfo(String title, String description, String callToAction) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
