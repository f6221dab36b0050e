/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.gardenor.util.io;

public final class IoHelper {
}
