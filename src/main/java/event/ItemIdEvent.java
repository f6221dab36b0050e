package event;

/** The id of the item a block shows, posted once the block is visible. */
public class ItemIdEvent {
    private final int id;

    public ItemIdEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
