/*
 * An abstract property editor shown as a read-only text field next to a "..." button, placed in a
 * two-column grid with no margins. A button click first calls the subclass's putUpEditor and then
 * the optional external listener. The remaining fields are settings kept for subclasses to read,
 * and getEditor returns the panel as the control to lay out.
 */
package com.valtano.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A GUI selection box that has both a text area to show the results and a
 * popup editor
 */
public abstract class SelectionEditor extends AbstractPropertyEditor
{
  protected Composite _panel;
  protected Button    _button;
  protected Text      _textField;
  protected String    _title;
  protected String    _selectedName;
  protected int       _nodeSelectOptions;
  protected boolean   _showPath;

  /**
   * May be null; the two-argument constructor passes null.
   */
  protected Form      _form;

  /**
   * The listener is put on the button so when the button is clicked the
   * listener is called
   */
  protected Listener  _listener;
  protected String    _filterReposType;
  protected boolean   _filterDirOnly;
  /**
   * Starts as true in the constructor; like the other settings here, only subclasses read it.
   */
  protected boolean   _allowClear;

  /**
   * True if only one value can be selected, false if more than one can be
   * selected
   */
  private boolean     _onlyOne;

  public SelectionEditor(Composite parent, String title)
  {
    this(parent, title, null);
  }

  public SelectionEditor(Composite parent, String title, Form form)
  {
    _title = title;
    // showPath and allowClear default to true; the other settings keep Java defaults (null, false,
    // 0).
    _showPath = true;
    _form = form;
    _allowClear = true;

    _panel = new Composite(parent, SWT.NONE);
    // The first column holds the text field, which grabs the extra width, and the second holds the
    // button at its natural size.
    GridLayout gl = new GridLayout(2/* columns */, false/* equalWidth */);
    gl.marginTop = 0;
    gl.marginBottom = 0;
    gl.marginWidth = 0;
    gl.marginRight = 0;
    gl.marginLeft = 0;
    _panel.setLayout(gl);

    _textField = new Text(_panel, SWT.BORDER);
    GridData gd = new GridData();
    gd.horizontalAlignment = SWT.FILL;
    gd.grabExcessHorizontalSpace = true;
    _textField.setLayoutData(gd);

    // Not editable, so the shown value changes only through the popup editor.
    _textField.setEditable(false);
    _button = new Button(_panel, SWT.PUSH);
    _button.setText("...");
    _button.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // The external listener runs only after putUpEditor returns and is skipped when none is
        // set.
        putUpEditor(event);
        if (_listener != null)
          _listener.handleEvent(event);
      }
    });

  }

  protected abstract void putUpEditor(Event event);

  // Getters and Setters
  public String getFilterReposType()
  {
    return _filterReposType;
  }

  public void setFilterReposType(String filterReposType)
  {
    _filterReposType = filterReposType;
  }

  public boolean isFilterDirOnly()
  {
    return _filterDirOnly;
  }

  public void setFilterDirOnly(boolean filterDirOnly)
  {
    _filterDirOnly = filterDirOnly;
  }

  public int getNodeSelectOptions()
  {
    return _nodeSelectOptions;
  }

  public void setNodeSelectOptions(int nodeSelectOptions)
  {
    _nodeSelectOptions = nodeSelectOptions;
  }

  public Form getForm()
  {
    return _form;
  }

  public void setForm(Form form)
  {
    _form = form;
  }

  public Listener getListener()
  {
    return _listener;
  }

  public void setListener(Listener listener)
  {
    _listener = listener;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public boolean isShowPath()
  {
    return _showPath;
  }

  public void setShowPath(boolean showPath)
  {
    _showPath = showPath;
  }

  public boolean isAllowClear()
  {
    return _allowClear;
  }

  public void setAllowClear(boolean allowClear)
  {
    _allowClear = allowClear;
  }

  public void setOnlyOne(boolean onlyOne)
  {
    _onlyOne = onlyOne;
  }

  public boolean isOnlyOne()
  {
    return _onlyOne;
  }

  @Override
  public Control getEditor()
  {
    return _panel;
  }

  public void setButtonEnabled(boolean enabled)
  {
    // Only the button is toggled; the text field stays read-only either way.
    _button.setEnabled(enabled);
  }
}
