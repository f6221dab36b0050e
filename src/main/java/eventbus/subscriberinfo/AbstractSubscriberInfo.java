/*
 * Base for subscriber descriptions that hold a subscriber class and build their handler methods
 * from stored names. Subclasses pass a method name and event type to createSubscriberMethod, which
 * looks the method up by reflection on the subscriber class. getSuperSubscriberInfo creates a
 * fresh parent description on each call from a stored class object.
 */
package eventbus.subscriberinfo;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.SubscriberMethod;

public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    private final Class subscriberClass;
    private final Class<? extends SubscriberInfo> superSubscriberInfoClass;
    private final boolean checkSuperclass;

    protected AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> superSubscriberInfoClass, boolean checkSuperclass) {
        this.subscriberClass = subscriberClass;
        this.superSubscriberInfoClass = superSubscriberInfoClass;
        this.checkSuperclass = checkSuperclass;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    @Override
    public SubscriberInfo getSuperSubscriberInfo() {
        // Without a parent description class the chain ends here and callers get null.
        if(superSubscriberInfoClass == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; creation failures are rethrown
            // unchecked.
            return superSubscriberInfoClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected SubscriberMethod createSubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode,
                                             int priority, boolean sticky) {
        try {
            // Finds only methods declared on subscriberClass itself that take exactly one
            // parameter of eventType; a missing method becomes an EventBusException.
            Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
            return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new EventBusException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }
}
