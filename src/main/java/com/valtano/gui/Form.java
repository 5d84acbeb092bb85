package com.valtano.gui;

import com.valtano.base.BaseForm;
import com.valtano.base.BaseNode;
import com.valtano.base.TreeActionComposite;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This interface implemented by the "Form" that is brought up to view/edit
 * items in the configuration.
 * 
 * 
 */
public interface Form extends BaseForm
{
  public static final int DISPLAY_EDIT     = 0;

  public static final int DISPLAY_READONLY = 1;

  /**
   * This marks the highest display type value; update it if a new display type is added.
   */
  public static final int DISPLAY_LAST     = 1;

  /**
   * Support for various filters on the output display. At the lowest level
   * filters are passed to each field and can be used to decide if the field is
   * displayed.
   */
  // Display all fields
  public static final int FILTER_NONE        = 0;

  // Omits import fields that are derived
  public static final int FILTER_IMPORT      = 1;

  // This represents the start of user defined filter numbers
  public static final int FILTER_USER_START  = 1 << 12;

  public GuiAppEditor getEditor();

  public Composite getPanel(Composite parent);

  /**
   * Provides a home for the form to tell the property sheet to refresh after a
   * save has occurred
   */
  public void setPropertySheet(PropertySheet propertySheet);

  /**
   * Called after the panel has been completely created
   */
  public void afterSetup();

  public boolean setObject(BaseNode object);

  /**
   * The force flag allows setting the object even when it would otherwise be skipped.
   */
  public boolean setObject(BaseNode object, boolean force);

  public Point computeSize(int wHint, int hHint);

  public void computePanelSize();

  public BaseNode getObject();

  public Control getDisplayTypeSelector(Composite parent);

  public void setDisplayType(int newDisplayType);

  public int getDisplayType();

  /**
   * Sets the filter to be used on this form. Changing the filter will have no
   * effect in the display of the form, call myForm.refresh() to do that.
   */
  public void setFieldFilter(int fieldFilter);

  public int getFieldFilter();

  public void setPropertyChangeNode(BaseNode node);

  public BaseNode getPropertyChangeNode();

  public void setPropertyChangeAction(TreeActionComposite action);

  public TreeActionComposite getPropertyChangeAction();

  public void setDisplayTypeListener(DisplayTypeListener listener);

  public void commit();

  public void cancel();

  public void dispose();

  public void setupPanel();

  public void setCurrentPanel(Composite panel);

  public void setBlankDisplay();

  public String getHelpContext();

  public boolean isComplete();

  public void attachMessageWrapper(IDialogMessage wrapper);
}
