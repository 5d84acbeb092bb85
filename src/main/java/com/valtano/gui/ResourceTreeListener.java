package com.valtano.gui;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives filter-completion callbacks from a ResourceTree.
 */
public interface ResourceTreeListener
{
  /**
   * Called when the control's filtering operation has completed after some
   * changes to the filter pattern.
   * 
   * @param status the result of the operation
   */
  public void onFilteringDone(IStatus status);
}
