/*
 * Encodes and decodes a Kotlin Pair as a two-field structure, using the serializer given for each
 * half. Decoding uses the shared NULL sentinel to tell a field that never appeared from one that
 * decoded as null, so a null second half is still accepted.
 */
package com.gardenor.analytics.logging

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

class PairSerializer<A, B>(
        private val firstSerializer: KSerializer<A>,
        private val secondSerializer: KSerializer<B>
) : KSerializer<Pair<A, B>> {

    /**
     * The encoded form names first "index" and second "value"; their declaration order fixes
     * element indices 0 and 1.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Pair") {
        element("index", firstSerializer.descriptor)
        element("value", secondSerializer.descriptor)
    }

    override fun serialize(encoder: Encoder, value: Pair<A, B>) {
        encoder.run {
            encodeStructure(descriptor) {
                encodeSerializableElement(descriptor, 0, firstSerializer, value.first)
                encodeSerializableElement(descriptor, 1, secondSerializer, value.second)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Pair<A, B> {
        val composite = decoder.beginStructure(descriptor)
        // When the format guarantees elements in declared order, both are read directly without
        // the index loop.
        if (composite.decodeSequentially()) {
            return Pair(
                    composite.decodeSerializableElement(descriptor, 0, firstSerializer),
                    composite.decodeSerializableElement(descriptor, 1, secondSerializer)
            )
        }
        // NULL rather than null means "not yet seen", because either half may itself decode to
        // null.
        var first: Any? = NULL
        var second: Any? = NULL
        while (true) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> first = composite.decodeSerializableElement(descriptor, 0, firstSerializer)
                1 -> second = composite.decodeSerializableElement(descriptor, 1, secondSerializer)
                else -> throw SerializationException("Invalid index : $index")
            }
        }
        composite.endStructure(descriptor)
        if (first === NULL) throw SerializationException("Element 'index' is missing")
        if (second === NULL) throw SerializationException("Element 'value' is missing")
        return Pair(first as A, second as B)
    }
}
