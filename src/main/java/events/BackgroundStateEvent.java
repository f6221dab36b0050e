package events;

/** Posted when the whole app goes to the background or comes back. */
public class BackgroundStateEvent {
    public enum State {
        WENT, CAME_BACK
    }

    public final State state;

    public BackgroundStateEvent(State state) {
        this.state = state;
    }
}
