/*
 * Describes a subscriber from a fixed array of method entries, with no parent description.
 */
package eventbus.subscriberinfo;

import org.greenrobot.eventbus.SubscriberMethod;

public class ArraySubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethodInfo[] entries;

    public ArraySubscriberInfo(Class subscriberClass, boolean checkSuperclass, SubscriberMethodInfo[] entries) {
        super(subscriberClass, null, checkSuperclass);
        this.entries = entries;
    }

    @Override
    public synchronized SubscriberMethod[] getSubscriberMethods() {
        // Builds a new array on each call, one SubscriberMethod per entry in the same order; one
        // missing method fails the whole call.
        int length = entries.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo entry = entries[i];
            methods[i] = createSubscriberMethod(entry.methodName, entry.eventType, entry.threadMode,
                    entry.priority, entry.sticky);
        }
        return methods;
    }

}
