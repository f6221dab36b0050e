/*
 * Unchecked exception with a fixed message about waiting too long for a flow emission.
 */
package com.gardenor.util.coroutines

class FlowTimeoutException : RuntimeException("Timed out waiting for emission")
