/*
 * Exposes a device sensor as a Flow: collecting getSensorFlow registers a listener, forwards
 * accuracy and reading callbacks as SensorEvent values, and unregisters once collection ends,
 * while isSensorAvailable does the same sensor lookup without listening.
 */
@file:JvmName("SensorKt")

package com.gardenor.util.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun Context.getSensorFlow(type: Int,
						  rate: Int = SensorManager.SENSOR_DELAY_NORMAL): Flow<SensorEvent>? {
	// Returns null rather than an empty flow when the manager or a default sensor of this type is
	// missing.
	val sensorManager = ContextCompat.getSystemService(this, SensorManager::class.java) ?: return null
	val sensor = sensorManager.getDefaultSensor(type) ?: return null
	return callbackFlow {
		val listener = object : SensorEventListener {
			override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
				sensor ?: return
				trySend(SensorEvent.Accuracy(sensor, accuracy))
			}

			override fun onSensorChanged(event: android.hardware.SensorEvent?) {
				event ?: return
				trySend(SensorEvent.Changed(event))
			}
		}

		sensorManager.registerListener(listener, sensor, rate)
		// Keeps the flow open until the collector cancels, then removes the listener.
		awaitClose {
			sensorManager.unregisterListener(listener)
		}
	}
}

fun Context.isSensorAvailable(type: Int): Boolean =
	ContextCompat.getSystemService(this, SensorManager::class.java)?.getDefaultSensor(type) != null
