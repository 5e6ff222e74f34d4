/*
 * Single-method callback that hands over two lists together, one of choices and one of actions.
 */
package com.mivorio.dev248677.app232196;

import java.util.List;

public interface ListPairCallback {

  void onListsReady(List choices, List actions);
}
