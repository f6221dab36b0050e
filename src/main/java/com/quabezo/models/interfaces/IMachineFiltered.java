package com.quabezo.models.interfaces;

import java.util.List;

/**
 * Data contract for content that is filtered by the user's devices. Contains the device id to apply
 * for filtering, and a list of {@link IMachineFilteredItem} items.
 *
 */
public interface IMachineFiltered<T extends IMachineFilteredItem> {

  /**
   * Returns selected machine.
   *
   * @return Integer
   */
  Integer getMachine();

  /**
   * Returns a list of filtered objects.
   *
   * @return list of filtered objects
   */
  List<T> getObjects();
}
