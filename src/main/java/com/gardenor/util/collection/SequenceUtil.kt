/*
 * Lazy helpers that place the given elements ahead of a sequence. Every overload wraps its input
 * as a sequence and flattens it before the receiver.
 */
@file:JvmName("SequenceUtil")

package com.gardenor.util.collection

/**
 * Neither sequence is iterated until the result is iterated.
 */
fun <T> Sequence<T>.prepend(sequence: Sequence<T>): Sequence<T> {
    return sequenceOf(
        sequence,
        this
    ).flatten()
}

fun <T> Sequence<T>.prepend(elements: Iterable<T>): Sequence<T> = prepend(elements.asSequence())

fun <T> Sequence<T>.prepend(elements: Array<out T>): Sequence<T> = prepend(elements.asList())

fun <T> Sequence<T>.prepend(element: T): Sequence<T> = prepend(sequenceOf(element))
