/*
 * Identifies a method by its class, name and parameter types.
 */
package com.gardenor.util.primitives

internal data class MethodInfo(
  val clazz: Class<*>,
  val methodName: String,
  val methodParameters: Array<out Class<*>>
) {

  /**
   * Arrays are compared by content, not by reference as the generated data class equals would, so
   * keys built from separate but equal arrays match; hashCode mixes the same three parts.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (javaClass != other?.javaClass) {
      return false
    }

    other as MethodInfo

    if (clazz != other.clazz) {
      return false
    }
    if (methodName != other.methodName) {
      return false
    }
    return methodParameters.contentEquals(other.methodParameters)
  }

  override fun hashCode(): Int {
    var result = clazz.hashCode()
    result = 31 * result + methodName.hashCode()
    result = 31 * result + methodParameters.contentHashCode()
    return result
  }
}
