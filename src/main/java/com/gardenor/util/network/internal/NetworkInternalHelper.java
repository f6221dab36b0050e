/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.gardenor.util.network.internal;

public final class NetworkInternalHelper {
}
