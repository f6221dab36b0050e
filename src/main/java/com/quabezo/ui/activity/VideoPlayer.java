/*
 * Declares an empty class with no fields or methods.
 */
package com.quabezo.ui.activity;

public class VideoPlayer {
}
