/*
 * Top-level wrappers that forward to EasyAdRequestAdapter.completeRequest, exposed to Java as
 * EasyDfpRequestUtils.
 */
@file:JvmName("EasyDfpRequestUtils")

package com.gardenor.core.ads.google.dfp.adapters

import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import kotlinx.coroutines.CoroutineScope

internal fun completeRequest(
    request: EasyDfpArgs,
    listener: EasyAdRequestAdapter.Listener,
) = EasyAdRequestAdapter.completeRequest(
    request,
    listener,
)

/**
 * The distinct JVM name keeps this scoped overload from clashing with the unscoped one.
 */
@JvmName("completeRequestInScope")
internal fun CoroutineScope.completeRequest(
    request: EasyDfpArgs,
    listener: EasyAdRequestAdapter.Listener,
) = EasyAdRequestAdapter.completeRequest(
    this,
    request,
    listener,
)
