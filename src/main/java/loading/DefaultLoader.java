/*
 * Loader that passes its Client to BaseLoader; the no-argument form makes a new Client.
 */
package loading;

import client.Client;

import loaders.BaseLoader;

public class DefaultLoader extends BaseLoader {

    public DefaultLoader() {
        this(new Client());
    }

    public DefaultLoader(final Client call) {
        super(call);
    }
}
