/*
 * Integer codes for tracked event kinds; 7 is unassigned.
 */
package com.quabezo.models.tagging;

public @interface Type
{
    int VIEW = 0;
    int CLIC = 1;
    int SWIPE = 2;
    int USER_CONNECTED = 3;
    int USER_DISCONNECTED = 4;
    int CUSTOM_DIMENSION = 5;
    int PROFILE_ATTRIBUTE = 6;
    int REPORT = 8;
}
