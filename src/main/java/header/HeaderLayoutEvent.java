package header;

/**
 * A page header finished its layout: the page of that bean may now measure its parallax again.
 */
public class HeaderLayoutEvent {
    private final int beanId;

    public HeaderLayoutEvent(int beanId) {
        this.beanId = beanId;
    }

    public int getBeanId() {
        return beanId;
    }
}
