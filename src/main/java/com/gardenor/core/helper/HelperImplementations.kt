/*
 * Keeps a map from a helper's base class to how it is supplied, filled by subclasses through the
 * protected addImplementation overloads and read through get. Each entry is either a class to be
 * built later by HelperProvider or a ready instance returned as it is. Registering the same base
 * class twice keeps only the last entry.
 */
package com.gardenor.core.helper

/**
 * Defines the bindings between "helper" interfaces and implementations.
 *
 * The bindings are used by [HelperProvider] at runtime to provide concrete helper instances.
 */
abstract class HelperImplementations {
    companion object {
        /**
         * HelperProvider loads the registry subclass by this name, so the subclass must be named
         * HelperImplementationsImpl in this package.
         */
        val IMPLEMENTATION_CLASS_NAME = HelperImplementations::class.java.name + "Impl"
    }

    private val implementations = mutableMapOf<Class<*>, Implementation>()

    operator fun get(baseClass: Class<*>): Implementation? = implementations[baseClass]

    protected fun <B : Any, I : B> addImplementation(
        baseClass: Class<B>,
        implClass: Class<I>
    ) {
        implementations[baseClass] = Implementation.Class(implClass)
    }

    /**
     * The reified overloads only take the Class objects from the type arguments and delegate to
     * the explicit ones.
     */
    protected inline fun <reified B : Any, reified I : B> addImplementation() {
        addImplementation(B::class.java, I::class.java)
    }

    protected fun <B : Any, I : B> addImplementation(
        baseClass: Class<B>,
        objectInstance: I
    ) {
        implementations[baseClass] = Implementation.Instance(objectInstance)
    }

    protected inline fun <reified B : Any, I : B> addImplementation(
        objectInstance: I
    ) {
        addImplementation(
            baseClass = B::class.java,
            objectInstance = objectInstance
        )
    }

    sealed interface Implementation {
        data class Class(val implClass: java.lang.Class<*>) : Implementation
        data class Instance(val instance: Any) : Implementation
    }
}
