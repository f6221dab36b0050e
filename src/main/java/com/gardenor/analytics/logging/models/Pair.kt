package com.gardenor.analytics.logging.models

/**
 * One logged dimension, metric or attribute, for the Java loggers.
 */
class Pair(@JvmField var index: String?, @JvmField var value: String?)
