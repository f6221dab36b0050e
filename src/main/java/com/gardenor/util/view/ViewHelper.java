/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.gardenor.util.view;

public final class ViewHelper {
}
