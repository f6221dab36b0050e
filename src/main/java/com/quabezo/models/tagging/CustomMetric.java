/*
 * Integer indexes for custom video metrics, numbered from one.
 */
package com.quabezo.models.tagging;

public class CustomMetric
{
    public static final int VIDEO_LENGTH = 1;
    public static final int VIDEO_POSTROLL_POSITION = 2;
    public static final int VIDEO_PLAYLING_LENGTH = 3;
}
