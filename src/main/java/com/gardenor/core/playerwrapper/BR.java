/*
 * Binding variable ids, which DataBinderMapperImpl maps back to names.
 */
package com.gardenor.core.playerwrapper;

public class BR {
  @SuppressWarnings("unused")
  public static final int _all = 0;

  public static final int vm = 1;
}
