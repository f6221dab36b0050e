package com.gardenor.core.helper.annotation

import kotlin.reflect.KClass

/**
 * Marks an app class that implements a core helper. The binding itself is declared in
 * HelperImplementationsImpl; [implementedClass] names the helper type when it is not the direct
 * supertype (Any means the direct supertype).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class Helper(val implementedClass: KClass<*> = Any::class)
