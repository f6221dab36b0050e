package com.gardenor.core.coordinator.interfaces;

/**
 * A coordinator activity whose layout sits inside a drawer layout.
 */
public interface IEasyCoordinatorDrawerActivity extends IEasyCoordinatorActivity {
}
