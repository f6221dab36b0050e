package logging;

/**
 * Provides key-value params that are sent remotely along with a log message.
 */
public interface ParamsProvider {

    /**
     * Adds params to the given container.
     * @param extra container to fill with params.
     */
    void provideParams(ExtraParams extra);
}
