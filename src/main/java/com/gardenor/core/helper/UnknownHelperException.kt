/*
 * Signals that no helper could be provided for a base class.
 */
package com.gardenor.core.helper

class UnknownHelperException(
    helperClass: Class<*>,
    cause: Throwable? = null
) :  HelperException(
    "No helper found for class $helperClass",
    cause
)
