/*
 * Shows a string-keyed map as an editable two-column name/value table in SWT, with Add and Remove
 * buttons beside it, and writes each cell edit straight back into the map the panel was built
 * with. getComponent must run first, because it creates the table, the buttons and the single
 * TableEditor that every cell edit reuses. A mouse press on a cell, or a new row from Add, opens a
 * text field over that cell through editCell. Committing that field calls updateModel. Remove
 * deletes the selected keys from the map and rebuilds the rows with refreshList. getProperties
 * returns the same map after dropping rows whose key is still the new-key placeholder.
 */
package com.valtano.gui;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PropertiesEditorPanel<T> {
  protected Composite _parent;
  /**
   * The caller's map object itself, kept by reference, so every edit and removal changes the
   * caller's data directly.
   */
  protected Map<String, T> _properties;

  protected Button _buttonClasspathAdd;
  protected Button _buttonClasspathRemove;
  protected Table _propsTable;
  protected TableColumn _nameColumn;
  protected TableColumn _valueColumn;
  protected int _seq;

  public PropertiesEditorPanel(Composite parent, Map<String, T> properties) {
    _parent = parent;
    _properties = properties;
  }

  /**
   * Rebuilds every row from the map, with the key in column 0 and the value, cast to String, in
   * column 1. Rows that were never put into the map, such as an Add row whose editor was escaped,
   * disappear here.
   */
  protected void refreshList() {
    _propsTable.removeAll();

    Iterator<String> keys = _properties.keySet().iterator();
    while (keys.hasNext()) {
      String key = keys.next();
      TableItem item = new TableItem(_propsTable, SWT.NONE);
      item.setText(0, key);
      item.setText(1, (String)_properties.get(key));
    }
  }

  /**
   * Enables Remove only while at least one row is selected.
   */
  protected void resetRemoveButton() {
    if (_propsTable.getSelection().length == 0) {
      _buttonClasspathRemove.setEnabled(false);
    } else {
      _buttonClasspathRemove.setEnabled(true);
    }
  }

  /**
   * This is called as the value is being edited to incrementally update the model
   */
  @SuppressWarnings("unchecked")
  protected void updateModel(TableItem item, int column, String value) {
    // Remove it with the original key
    _properties.remove(item.getText(0));
    // Do the update
    item.setText(column, value);
    // Add it back with the new key
    _properties.put(item.getText(0), (T)item.getText(1));
  }

  /**
   * 
   * Overwrite this method to change the attributes of the text box.
   */
  protected void editCell(final Table table, final TableItem item, final int column,
                          final TableEditor editor) {
    // Use a text field for editing of the table cell
    final Text text = new Text(table, SWT.NONE);

    // One listener handles both focus loss and keyboard traversal for this text field, so each
    // edit ends in exactly one of these branches.
    Listener textListener = new Listener() {
      public void handleEvent(final Event e) {
        switch (e.type) {
        case SWT.FocusOut:
          // Keep updating the underlying objects as the value is changing
          // This is because there is no way to "uncancel" once the cell
          // has been canceled. So the moral here is dont hit escape if
          // you meant to keep the data.
          updateModel(item, column, text.getText());
          text.dispose();
          break;
        // Return and Tab commit the edit, and Escape throws it away. Setting doit to false stops
        // SWT's default traversal from also moving focus or closing the dialog.
        case SWT.Traverse:
          switch (e.detail) {
          case SWT.TRAVERSE_RETURN:
          case SWT.TRAVERSE_TAB_NEXT:
            updateModel(item, column, text.getText());
            text.dispose();
            e.doit = false;
            // Tab chains to the next column of the same row. With two columns, Tab from the name
            // opens the value, while Tab from the value only commits.
            if (e.detail == SWT.TRAVERSE_TAB_NEXT && (column + 1) < table.getColumnCount()) {
              editCell(table, item, column + 1, editor);
            }
            break;
          case SWT.TRAVERSE_ESCAPE:
            // Dead on arrival editor - kill all changes and kill editor
            text.dispose();
            e.doit = false;
            break;
          }
          break;
        }
      }
    };

    text.addListener(SWT.FocusOut, textListener);
    text.addListener(SWT.Traverse, textListener);
    // Places the text field over the cell and sizes it to the cell width, using the grabHorizontal
    // setting made in getComponent.
    editor.setEditor(text, item, column);
    text.setText(item.getText(column));
    // Selecting the existing text means the first keystroke replaces it.
    text.selectAll();
    text.setFocus();
  }

  public Composite getComponent() {
    Composite cpPanel = new Composite(_parent, SWT.NONE);

    // The table sits in the left column and both buttons sit in the right one.
    cpPanel.setLayout(new GridLayout(2, false));
    GridData gd = new GridData(GridData.FILL_BOTH);

    // Properties table
    _propsTable = new Table(cpPanel, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
    _propsTable.setLinesVisible(true);
    _propsTable.setHeaderVisible(true);

    // Spanning four rows keeps the table tall beside the two stacked buttons.
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
    _propsTable.setLayoutData(data);
    gd.heightHint = 200;

    _nameColumn = new TableColumn(_propsTable, SWT.NONE);
    _nameColumn.setText(Messages.PropertiesEditorPanel_Name);
    _valueColumn = new TableColumn(_propsTable, SWT.NONE);
    _valueColumn.setText(Messages.PropertiesEditorPanel_Value);

    final TableEditor editor = new TableEditor(_propsTable);
    editor.horizontalAlignment = SWT.LEFT;
    editor.grabHorizontal = true;

    // Finds the cell under the mouse by scanning rows from the first visible one. The scan stops
    // at the first row none of whose cells intersect the client area. For example, with top index
    // 3, a press inside row 5's value cell calls editCell for row 5, column 1.
    _propsTable.addListener(SWT.MouseDown, new Listener() {
      public void handleEvent(Event event) {
        Rectangle clientArea = _propsTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        boolean visible;
        int index = _propsTable.getTopIndex();
        while (index < _propsTable.getItemCount()) {
          visible = false;
          final TableItem item = _propsTable.getItem(index);
          for (int i = 0; i < _propsTable.getColumnCount(); i++) {
            Rectangle rect = item.getBounds(i);
            if (rect.contains(pt)) {
              editCell(_propsTable, item, i, editor);
            }
            if (!visible && rect.intersects(clientArea)) {
              visible = true;
            }
          }
          if (!visible)
            return;
          index++;
        }
      }
    });

    // Add button
    _buttonClasspathAdd = new Button(cpPanel, SWT.PUSH);
    _buttonClasspathAdd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
    _buttonClasspathAdd.setText(Messages.PropertiesEditorPanel_Add);
    _buttonClasspathAdd.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        // The row is added to the table only. It reaches the map when its editor commits through
        // updateModel, which then holds the placeholder key unless the user renames it.
        TableItem item = new TableItem(_propsTable, SWT.NONE);
        item.setText(0, Messages.PropertiesEditorPanel_NewKey);
        item.setText(1, Messages.PropertiesEditorPanel_NewValue);
        editCell(_propsTable, item, 0, editor);
        resetRemoveButton();
      }
    });

    // Remove button
    _buttonClasspathRemove = new Button(cpPanel, SWT.PUSH);
    _buttonClasspathRemove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
    _buttonClasspathRemove.setText(Messages.PropertiesEditorPanel_Remove);
    // Starts disabled because a new table has no selection.
    _buttonClasspathRemove.setEnabled(false);
    _buttonClasspathRemove.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {

        // Removes by the text in the name column, then rebuilds the table from the map, which also
        // clears the selection before the button state is reset.
        for (TableItem item : _propsTable.getSelection()) {
          _properties.remove(item.getText(0));
        }

        refreshList();
        resetRemoveButton();
      }
    });

    // Add listeners to tables that enables the buttons as appropriate
    _propsTable.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
        resetRemoveButton();
      }
    });

    _propsTable.addListener(SWT.DefaultSelection, new Listener() {
      public void handleEvent(Event e) {
        resetRemoveButton();
      }
    });

    // Columns are packed after filling so that their widths fit the loaded keys and values.
    refreshList();
    _propsTable.getColumn(0).pack();
    _propsTable.getColumn(1).pack();
    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    cpPanel.setLayoutData(gd);
    return cpPanel;
  }

  /**
   * Drops entries still keyed by the new-key placeholder, for example one added and committed
   * without renaming its key, before handing back the edited map.
   */
  public Map<String, T> getProperties() {
    // Remove the "new key" entries if they are still there.
    Iterator<Map.Entry<String, T>> it = _properties.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, T> entry = it.next();
      if (entry.getKey().equals(Messages.PropertiesEditorPanel_NewKey)) {
        it.remove();
      }
    }

    return _properties;
  }

}
