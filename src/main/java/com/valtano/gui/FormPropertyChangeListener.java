package com.valtano.gui;

import com.valtano.base.BaseNode;

import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeEvent;

/**
 * Used with FormComponentBase to allow other components to see when the
 * properties of a form change.
 * 
 * 
 */
public interface FormPropertyChangeListener
{
  /**
   * The listener receives the descriptor of the changed property and the node it belongs to.
   */
  public void propertyChange(PropertyChangeEvent evt, FeatureDescriptor fd,
      BaseNode node);
}
