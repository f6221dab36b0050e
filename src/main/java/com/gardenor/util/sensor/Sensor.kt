/*
 * Wraps the platform sensor listener in a cold Flow, so each collector registers its own listener
 * when collection starts and unregisters it when collection ends.
 */
package com.gardenor.util.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose

/**
 * Returns null instead of a flow when the SensorManager service or a default sensor of this type
 * is absent.
 */
fun Context.getSensorFlow(type: Int, rate: Int = SensorManager.SENSOR_DELAY_NORMAL): Flow<SensorEvent>? =
    ContextCompat.getSystemService(this, SensorManager::class.java)?.let { manager ->
        manager.getDefaultSensor(type)?.let { sensor ->
            callbackFlow<SensorEvent> {
                val listener = object : SensorEventListener {
                    override fun onSensorChanged(event: android.hardware.SensorEvent?) {
                        if (event != null) {
                            // Null events are skipped; valid ones are wrapped and sent to the
                            // collector.
                            offer(SensorEvent.Changed(event))
                        }
                    }

                    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                        if (sensor != null) {
                            offer(SensorEvent.Accuracy(sensor, accuracy))
                        }
                    }
                }
                manager.registerListener(listener, sensor, rate)

                // Suspends until the collector cancels, then unregisters so the sensor stops
                // delivering events.
                awaitClose {
                    manager.unregisterListener(listener)
                }
            }
        }
    }

/**
 * Uses the same service and default-sensor lookup as getSensorFlow.
 */
fun Context.isSensorAvailable(type: Int) =
    ContextCompat.getSystemService(this, SensorManager::class.java)?.getDefaultSensor(type) != null
