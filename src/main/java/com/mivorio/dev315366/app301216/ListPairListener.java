/*
 * Callback interface with one method that receives two raw lists when they change.
 */
package com.mivorio.dev315366.app301216;

import java.util.List;

public interface ListPairListener
{
  public abstract void onListsChanged(List first, List second);
}
