/*
 * Describes a subscriber class, its handler methods and an optional parent description.
 */
package eventbus.subscriberinfo;

import org.greenrobot.eventbus.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();

    SubscriberInfo getSuperSubscriberInfo();

}
