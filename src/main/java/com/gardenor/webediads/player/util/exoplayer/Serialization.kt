/*
 * Converts JSON trees in both directions between the org.json classes and the
 * kotlinx.serialization element types, recursing into nested objects and arrays. MediaItemInfo
 * uses toBaseObject to hand its serialized form to Cast as custom data, and toKotlinJsonObject
 * goes the other way. The private iterator and sequence adapters let org.json containers be walked
 * with for loops and sequence operators.
 */
package com.gardenor.webediads.player.util.exoplayer

import org.json.JSONArray
import org.json.JSONObject

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.longOrNull

private fun JSONArray.toKotlinJsonArray(): JsonArray = buildJsonArray {
    for (item in this@toKotlinJsonArray) {
        when (item) {
            is JSONObject -> add(item.toKotlinJsonObject())
            is JSONArray -> add(item.toKotlinJsonArray())
            else -> add(item.toKotlinJsonPrimitive())
        }
    }
}

fun JSONObject.toKotlinJsonObject(): JsonObject = buildJsonObject {
    entries().forEach { (key, value) ->
        when (value) {
            is JSONObject -> put(key, value.toKotlinJsonObject())
            is JSONArray -> put(key, value.toKotlinJsonArray())
            else -> put(key, value.toKotlinJsonPrimitive())
        }
    }
}

/**
 * A Java null and JSONObject.NULL both become JsonNull. Any value that is not a string, boolean or
 * number makes the whole conversion throw.
 */
private fun Any?.toKotlinJsonPrimitive(): JsonPrimitive = when (this) {
    null,
    JSONObject.NULL,
    -> JsonNull
    is String -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    else -> throw IllegalArgumentException("Wrong element in JSON")
}

/**
 * Lets a for-in loop walk a JSONArray by index. Calling next past the end throws
 * NoSuchElementException.
 */
private operator fun JSONArray.iterator(): Iterator<Any?> = object : Iterator<Any?> {
    private var index = 0

    override fun hasNext(): Boolean = index < this@iterator.length()

    override fun next(): Any? = if (index < this@iterator.length()) {
        get(index++)
    } else {
        throw NoSuchElementException()
    }
}

private fun JSONObject.keysSequence(): Sequence<String> =
    object : Sequence<String> {
        // keys() returns a fresh iterator on each call, so this sequence can be walked more than
        // once.
        override fun iterator(): Iterator<String> = keys()
    }

private fun JSONObject.entries(): Sequence<Pair<String, Any?>> =
    keysSequence().map { key -> key to get(key) }

fun JsonObject.toBaseObject(): JSONObject {
    val json = JSONObject()
    forEach { (key, value) ->
        when (value) {
            is JsonObject -> json.put(key, value.toBaseObject())
            is JsonArray -> json.put(key, value.toBaseArray())
            is JsonPrimitive -> json.put(key, value.toBasePrimitive())
        }
    }
    return json
}

private fun JsonArray.toBaseArray(): JSONArray {
    val json = JSONArray()
    forEach { item ->
        when (item) {
            is JsonObject -> json.put(item.toBaseObject())
            is JsonArray -> json.put(item.toBaseArray())
            is JsonPrimitive -> json.put(item.toBasePrimitive())
        }
    }
    return json
}

/**
 * Unquoted primitives are tried as boolean, then long, then double. For example, 42 becomes a
 * Long, 2.5 a Double and true a Boolean, while quoted content such as "42" stays a String.
 */
private fun JsonPrimitive.toBasePrimitive(): Any = when {
    // JSONObject.NULL keeps the key present, whereas putting a plain null into a JSONObject
    // removes the key.
    this is JsonNull -> JSONObject.NULL
    isString -> content
    else -> booleanOrNull ?: longOrNull ?: doubleOrNull ?: floatOrNull ?: content
}
