package com.gardenor.webediads.player.models;

/**
 * Events a player layer reports to its host through PlayerInterface.onPlayerEvent, some with a
 * Bundle of details.
 */
public enum PlayerEvent {
    Start,
    Play,
    Pause,
    Stop,
    Next,
    Move,
    Share,
    Favor,
    Quality,
    Rotation,
    Chromecast,
    ExtraToolbarButtonClicked
}
