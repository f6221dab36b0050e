/*
 * Error codes given as plain Int constants, so nothing restricts a value to these four.
 */
package com.gardenor.util.resource

object ImageProcessError {
    const val INVALID_FILE = 0
    const val IO_ERROR = 1
    const val INVALID_SIZE = 2
    const val OTHER = 3
}
