package ad.container;

/**
 * What a placement asks of the container that shows its ad.
 */
public interface ContainerController {

    /** Starts watching the container's view; the slot states and visibility follow. */
    void setViewListener();

    void showAdContainer();

    void hideAdContainer();

    /** Empties the container for the next ad. */
    void resetAdContainer();

    void openFullscreen();

    /** Binds the current content to the container's ad view. */
    void setAdContentView();

    /** Whether the content may draw (its surface is available). */
    void onSurfaceChanged(boolean surfaceAvailable);

    /** The container kind, for logs. */
    String getContainerType();

    void pause();

    void resume();

    void releaseResources();
}
