@file:JvmName("ReflectionUtil")

package com.gardenor.util.primitives

import android.util.Log
import com.gardenor.util.collection.SimpleCache
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Tag under which failed lookups are logged.
 */
private const val TAG = "ReflectionUtil"
private val FIELD_CACHE = SimpleCache<FieldInfo, Field?>(
    creator = { fieldInfo ->
        try {
            // getDeclaredField looks only at this class, not superclasses; the field comes back
            // already made accessible, so private fields can be read.
            return@SimpleCache fieldInfo.clazz.getDeclaredField(fieldInfo.fieldName).also {
                // Allow access to private fields
                it.isAccessible = true
            }
        } catch (e: NoSuchFieldException) {
            // Field not found
            Log.w(TAG, e)
            // A missing field is logged and yields null instead of throwing.
            return@SimpleCache null
        }
    }
)

private val CLASS_CACHE = SimpleCache<String, Class<*>?>(
    creator = { className ->
        try {
            // Class.forName also initializes the class on first lookup.
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, e)
            null
        }
    }
)
private val METHOD_CACHE = SimpleCache<MethodInfo, Method?>(
    creator = { methodInfo ->
        try {
            return@SimpleCache methodInfo.run {
                // Matches exact parameter types, declared on this class only; inherited methods
                // are not found.
                clazz.getDeclaredMethod(methodName, *methodParameters).also {
                    // Allow access to private methods
                    it.isAccessible = true
                }
            }
        } catch (e: NoSuchMethodException) {
            // Method not found
            Log.w(TAG, e)
            null
        }
    }
)
/**
 * Only direct member classes are searched, first match by simple name; no match gives null without
 * logging.
 */
private val SUBCLASS_CACHE = SimpleCache<SubClassInfo, Class<*>?>(
    creator = { subClassInfo ->
        subClassInfo.clazz.declaredClasses.firstOrNull { it.simpleName == subClassInfo.subClassSimpleName }
    }
)

/**
 * Get class by ClassName
 * @param className fully qualified class name
 * @return the corresponding class, null if [Class.forName] failed
 */
fun <T> getClass(className: String): Class<T>? {
    // Generics are erased, so this only checks for a Class; T itself is never verified.
    @Suppress("UNCHECKED_CAST")
    return CLASS_CACHE[className] as? Class<T>
}

/**
 * Get field by reflection
 * @param fieldName field name to find
 * @return the corresponding field, null is field not found in the current [this]
 */
@JvmName("getField")
fun Class<*>.getCachedField(fieldName: String): Field? = FIELD_CACHE[FieldInfo(this, fieldName)]
/**
 * Get declared method by reflection
 * @param methodName method name to find
 * @param parameterTypes [Class] of method parameters used to find the corresponding method
 * @return the corresponding method, null is method not found in the current [this]
 */
@JvmName("getMethod")
fun Class<*>.getCachedMethod(methodName: String, vararg parameterTypes: Class<*>): Method? =
    METHOD_CACHE[MethodInfo(this, methodName, parameterTypes)]
/**
 * Get declared subclass by reflection
 * @param subClassSimpleName subClass simple name
 * @return the corresponding [Class], null is subclass not found in the current [this]
 */
@JvmName("getSubclass")
fun <T> Class<*>.getCachedSubclass(subClassSimpleName: String): Class<T>? {
    @Suppress("UNCHECKED_CAST")
    return SUBCLASS_CACHE[SubClassInfo(this, subClassSimpleName)] as? Class<T>
}

/**
 * Get class by ClassName
 * @param className fully qualified class name
 * @return the corresponding class
 * @throws IllegalArgumentException if class not found
 */
fun <T> requireClass(className: String): Class<T> = requireNotNull(getClass(className)) {
    "Class $className does not exist"
}
/**
 * Get field by reflection
 * @param fieldName field name to find
 * @return the corresponding field
 * @throws IllegalArgumentException if field not found in the current [this]
 */
fun Class<*>.requireField(fieldName: String): Field = requireNotNull(getCachedField(fieldName)) {
    "Field $fieldName does not exist in class $simpleName"
}
/**
 * Get declared method by reflection
 * @param methodName method name to find
 * @param parameterTypes [Class] of method parameters used to find the corresponding method
 * @return the corresponding method
 * @throws IllegalArgumentException if method not found in the current [this]
 */
fun Class<*>.requireMethod(methodName: String, vararg parameterTypes: Class<*>): Method =
    requireNotNull(getCachedMethod(methodName, *parameterTypes)) {
        // The parameter list is named only when the lookup used one.
        if (parameterTypes.isEmpty()) "Method $methodName does not exist in class $simpleName"
        else "Method $methodName with parameters of class (${parameterTypes.joinToString { it.simpleName }}) does not exist in class $simpleName"
    }

/**
 * Get declared subclass by reflection
 * @param subClassSimpleName subClass simple name
 * @return the corresponding [Class]
 * @throws IllegalArgumentException if subclass not found in the current [this]
 */
fun <T> Class<*>.requireSubclass(subClassSimpleName: String): Class<T> =
    requireNotNull(getCachedSubclass(subClassSimpleName)) {
        "Subclass named $subClassSimpleName does not exist in $simpleName"
    }
