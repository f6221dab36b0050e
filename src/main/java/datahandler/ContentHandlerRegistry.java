package datahandler;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The ContentHandlerRegistry is an abstract class that provides a method to obtain a specific {@link ContentWriter}
 * for a given mime type. One registry is kept per class loader.
 */

public abstract class ContentHandlerRegistry {

    /**
     * Weak keys let an entry drop once its class loader is collected, so one registry is kept per
     * live loader.
     */
    private static Map<ClassLoader, ContentHandlerRegistry> registry = new WeakHashMap<ClassLoader, ContentHandlerRegistry>();
    private static ContentHandlerRegistry instance = null;

    /**
     * Factory method.
     *
     * @return the ContentHandlerRegistry being used
     */
    public synchronized static ContentHandlerRegistry getInstance() {

        // A non-null instance takes precedence over the per-loader lookup.
        if (instance != null) {
            return instance;
        }

        // The method is synchronized because WeakHashMap is not thread-safe; the get and put must
        // not interleave.
        ClassLoader loader = ClassLoaderProvider.getClassLoader();
        ContentHandlerRegistry registryInstance = registry.get(loader);

        if (registryInstance == null) {
            // Created lazily: the first call for a loader builds its default registry, and later
            // calls reuse it.
            registryInstance = new DefaultContentHandlerRegistry();
            registry.put(loader, registryInstance);
        }

        return registryInstance;
    }

    /**
     * Fetches a {@link ContentWriter} for the given mime type and content source.
     * 
     * @param content the mime type of the content.
     * @param source the source of the content.
     */
    public ContentWriter getHandler(final String content, final ContentSource source) {
        // delegates to the mime-type-only lookup
    	return createHandler(content);
    }

    /**
     * Subclasses implement this method to instantiate a data handler
     * based on mime type alone.  It is invoked by
     * {@link #getHandler}.
     *
     * @param mimeType the mime type of the content
     * @return A ContentWriter for the given mime type.
     */
    public abstract ContentWriter createHandler(final String mimeType);
}
