/*
 * Turns sensor callbacks into values: Changed holds one reading and Accuracy holds an accuracy
 * change, as cases of one sealed type that a collector can match exhaustively.
 */
package com.gardenor.util.sensor

import android.hardware.Sensor

sealed class SensorEvent {
	data class Changed(val sensor: Sensor,
					   val accuracy: Int,
					   val timestamp: Long,
					   val values: FloatArray) : SensorEvent() {

		/**
		 * Copies values so this reading stays fixed even if the source array changes later.
		 */
		constructor(event: android.hardware.SensorEvent) : this(
			event.sensor,
			event.accuracy,
			event.timestamp,
			event.values.copyOf())

		/**
		 * Compares values by content, because generated data-class equality would compare the
		 * array by reference.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other?.javaClass != javaClass) return false

			other as Changed

			if (sensor != other.sensor) return false
			if (accuracy != other.accuracy) return false
			if (timestamp != other.timestamp) return false
			if (!values.contentEquals(other.values)) return false

			return true
		}

		override fun hashCode(): Int {
			var result = sensor.hashCode()
			result = 31 * result + accuracy
			result = 31 * result + timestamp.hashCode()
			result = 31 * result + values.contentHashCode()
			return result
		}
	}

	data class Accuracy(val sensor: Sensor,
						val accuracy: Int) : SensorEvent()
}
