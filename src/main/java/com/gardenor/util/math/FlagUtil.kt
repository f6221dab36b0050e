@file:JvmName("FlagUtil")

package com.gardenor.util.math

// Get
/**
 * Utility method that allows to know if a flag is present in the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flag Flag to check
 * @return Flag present or not
 * @receiver Flags total
 */
fun Int.contains(flag: Int): Boolean = and(flag) == flag

// Add
/**
 * Add a list of flags to the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flags Flags list to add
 * @return Flags total
 * @receiver Flags total
 */
fun Int.add(vararg flags: Int) = BitSet(flags.fold(this) { acc, flag -> acc or flag })

/**
 * Check if all the specified flags are present in the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flags Flags list to check
 * @return Flags present or not
 * @receiver Flags total
 */
fun Int.all(vararg flags: Int): Boolean {
    // An empty flags list returns true. A zero flag always passes, because contains(0) is true.
    for (flag in flags) {
        // A multi-bit flag needs all its bits: 0b0110.contains(0b0010) is true,
        // 0b0100.contains(0b0110) is false.
        if (!this.contains(flag))
            return false
    }
    return true
}

/**
 * Check if any the specified flags is present in the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flags Flags list to check
 * @return Flags present or not
 * @receiver Flags total
 */
fun Int.any(vararg flags: Int): Boolean {
    // An empty list returns false. A zero flag counts as present, so any(0) is true.
    for (flag in flags){
        if (this.contains(flag)) {
            return true
        }
    }
    return false
}

// Remove
/**
 * Removes a list of flags from the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flags Flags list to remove
 * @return Flags total
 * @receiver Flags total
 */
fun Int.remove(vararg flags: Int) = BitSet(flags.fold(this) { acc, flag -> acc and flag.inv() })

// Xor
/**
 * Toggle a list of flags in the flag value.
 * @desc The concrete flag constants are present in the concrete implementation.
 * @param flags Flags list to toggle
 * @return Flags total
 * @receiver Flags total
 */
fun Int.toggle(vararg flags: Int) = BitSet(flags.fold(this) { acc, flag -> acc xor flag })
