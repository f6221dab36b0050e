package eventbus.subscriberinfo;

import eventbus.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();

    /**
     * Returns null when there is no parent info to walk.
     */
    SubscriberInfo getSuperSubscriberInfo();

}
