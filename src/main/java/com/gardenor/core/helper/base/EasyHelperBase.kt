package com.gardenor.core.helper.base

/**
 * Base type of the helpers that the app provides to the core through HelperProvider.
 */
interface EasyHelperBase
