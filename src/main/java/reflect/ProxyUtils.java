/*
 * Puts objects behind dynamic proxies of an interface and forwards calls by reflection, so an
 * interface and a target loaded by different class loaders can still meet. toInvocationHandler
 * wraps a target in a DelegatingHandler, and createProxy builds the proxy with this class's
 * loader. Each proxy call is then re-resolved by resolveMethod in the target's loader, using
 * declaring class name, method name and parameter types. unwrapTarget returns the wrapped object,
 * and isTagEnabled checks tag sets, honoring ":dev" tags only on eng or userdebug builds.
 */
package reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Utility methods for working with method call proxies.
 */
public class ProxyUtils {
    /**
     * Returns null for a null handler. The interface must be visible from ProxyUtils's class
     * loader, or Proxy.newProxyInstance throws IllegalArgumentException.
     */
    @Nullable
    public static <T> T createProxy(@NonNull Class<T> clazz, @Nullable InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        Class<?>[] proxyInterfaces = {clazz};
        Object proxy = Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(), proxyInterfaces, invocationHandler);
        return clazz.cast(proxy);
    }

    /**
     * Checks if the given tag is enabled. It is enabled if and only if any of the following is true:
     * <p/>
     * <ul>
     * <li>the tag is present in the set of enabled tags.</li>
     * <li>running in a dev environment (eng or userdebug build) and <code>tag + ":dev"</code> is
     * present in the set of enabled tags.</li>
     * <p/>
     */
    public static boolean isTagEnabled(Collection<String> enabledTags, String tag) {
        // && binds tighter than ||; for example, tag "x" with set {"x:dev"} is enabled only on a
        // debuggable build.
        return enabledTags.contains(tag) || ProxyUtils.isDebuggableBuild() && enabledTags.contains(tag + ":dev");
    }

    @Nullable
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static InvocationHandler toInvocationHandler(@Nullable Object target) {
        return target == null ? null : new DelegatingHandler(target);
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static class DelegatingHandler implements InvocationHandler {
        private final Object target;

        public DelegatingHandler(@NonNull Object target) {
            this.target = target;
        }

        @NonNull
        public Object getTarget() {
            return target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader loader = this.target.getClass().getClassLoader();
            try {
                Method realMethod = resolveMethod(method, loader);
                return realMethod.invoke(this.target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    public static Method resolveMethod(Method srcMethod, ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException  {
        String srcClassName = srcMethod.getDeclaringClass().getName();
        Class<?> targetClass = Class.forName(srcClassName, true, classLoader);
        Class<?>[] parameterTypes = srcMethod.getParameterTypes();
        // getDeclaredMethod sees only methods declared directly on the named class, not inherited
        // ones, and the target must be an instance of that class for the invoke to work.
        return targetClass.getDeclaredMethod(srcMethod.getName(), parameterTypes);
    }


    @Nullable
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static Object unwrapTarget(@Nullable InvocationHandler handler) {
        // The cast assumes the handler came from toInvocationHandler; any other handler type
        // throws ClassCastException.
        return handler == null ? null : ((DelegatingHandler)handler).getTarget();
    }


    private static boolean isDebuggableBuild() {
        String buildType = Build.TYPE;
        return "eng".equals(buildType) || "userdebug".equals(buildType);
    }
}
