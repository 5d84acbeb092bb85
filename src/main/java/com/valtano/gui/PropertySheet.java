package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.base.PropertyResultListener;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.wizard.PropertiesPage;
import com.valtano.util.Util;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Property Sheet is the popup window that allows viewing and editing of properties.
 */
public class PropertySheet {

  /**
   * Passes error messages to the property sheet dialog until its memory is cleared.
   */
  public class PropertySheetDialogMessageWrapper implements IDialogMessage {
    private PropertySheetDialog dialog;

    public PropertySheetDialogMessageWrapper(PropertySheetDialog dialog) {
      this.dialog = dialog;
    }

    public void clearMemory() {
      dialog = null;
    }

    public void setErrorMessage(String errorText) {
      if (dialog != null) {
        dialog.setErrorMessage(errorText);
      }
    }
  }

  public static void resetTest() {
    _testPropertySheet = null;
    _testSheetOpenListener = null;
  }

  /**
   * The PropertySheetDialog is the SWT dialog that implements the
   * property sheet popup.
   */
  public class PropertySheetDialog extends TitleAreaDialog {

    boolean _readOnly;
    String _title;

    protected PropertySheetDialog(Shell parentShell, String title, boolean readOnly) {
      super(parentShell);
      _readOnly = readOnly;
      _title = title;
      setShellStyle(GuiUtils.DIALOG_STYLE);
    }

    @Override
    protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(_title);
      shell.setImage(_icon);

    }

    @Override
    protected Control createDialogArea(Composite parent) {
      return _form.getPanel(parent);
    }

    @Override
    public void setErrorMessage(String newErrorMessage) {
      super.setErrorMessage(newErrorMessage);
      // The button bar may not exist yet when errors are first reported, so the button can be
      // null.
      Button buttonOk = getButton(IDialogConstants.OK_ID);
      if (buttonOk != null) {
        buttonOk.setEnabled(getErrorMessage() == null);
      }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
      Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
      // A sheet not in edit display puts the focus on OK.
      if (_form.getDisplayType() != Form.DISPLAY_EDIT) {
        b.setFocus();
      }
      // Read-only sheets offer OK alone.
      if (!_readOnly) {
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
      }
    }

    @Override
    protected Point getInitialSize() {
      return super.getInitialSize();
    }

    @Override
    protected void initializeBounds() {
      super.initializeBounds();
    }

    /**
     * getButton can return null before the bar is built, and this would then throw, because it
     * only checks for disposal.
     */
    public Button getOkButton() {
      Button b = getButton(IDialogConstants.OK_ID);
      if (!b.isDisposed()) {
        return b;
      }
      return null;
    }

    public Button getCancelButton() {
      Button b = getButton(IDialogConstants.CANCEL_ID);
      if (!b.isDisposed()) {
        return b;
      }
      return null;
    }
  }

  private static final Logger _log = LoggerFactory.getLogger(PropertySheet.class);
  // The icon that goes in the header of the property sheet.
  protected Image _icon;

  /**
   * The TreeActionComposite to do the action when this property sheet is OK'd.
   **/
  protected TreeActionComposite _cAction;

  /**
   * The Form that displays the properties.
   * 
   * If you are displaying something other than an object's standard property sheet, you have to
   * call setForm() before displaying it.
   */
  protected Form _form;

  /**
   * This is the (possibly auto generated) propertiesNode.
   */
  protected BaseNode _node;

  /**
   * The dialog that is displayed
   */
  protected PropertySheetDialog _psDialog;

  /**
   * Used to update properties page completion state in the wizard
   */
  protected PropertiesPage _propsPage;

  /**
   * Used for testing so something else can be called when the property sheet opens.
   */
  public static PropertySheet _testPropertySheet;
  public static Consumer<Dialog> _testSheetOpenListener;

  /**
   * Named values for boolean arguments.
   */
  public static final boolean BUFFERED = true;
  public static final boolean READ_ONLY = true;
  public static final boolean DONE = true;
  public static final boolean ALLOW = true;

  /**
   * This constructor can be use to create property sheet objects or property pages - the type is
   * the same.
   */
  private PropertySheet(BaseTypeNode nodeType, BaseNode node, TreeActionComposite cAction,
      boolean buffered) {
    // The cAction can be set already, as when multiple properties sheets are
    // chained one after another.
    if (node != null && buffered && cAction == null) {
      String label = NLS.bind(Messages.PropertySheet_PropertyChanges, node.typeAndNameDisplayString());
      cAction = new TreeActionComposite(label, node.getEditor());
    }

    setObject(node, cAction);

    Form form = _form;

    // If there is an object it can also contain the form
    if (_node != null && form == null) {
      form = (Form)_node.getForm();
    }
    if (form == null && nodeType != null) {
      // If its still null, use the one from the base type
      form = (Form)nodeType.getForm();
    }

    if (form != null) {
      // If we have a real form, set it
      setForm(form);
      form.setEditor(nodeType.getEditor());
      form.setPropertySheet(this);
    }
  }

  public static PropertySheet getPropertySheet(BaseTypeNode nodeType, boolean buffered) {
    return new PropertySheet(nodeType, null, null, buffered);
  }

  public static PropertySheet getPropertySheet(BaseNode node, boolean buffered) {
    return new PropertySheet(node.getBaseTypeNode(), node, null, buffered);
  }

  protected void makeDialog(Shell shell, String title, boolean readOnly) {
    _psDialog = new PropertySheetDialog(shell, NLS.bind(Messages.PropertySheet_Properties, title),
        readOnly);
  }

  /**
   * Used to update the status (complete/not) on a wizard
   * 
   * @param pp
   */
  public void setPropsPage(PropertiesPage pp) {
    _propsPage = pp;
  }

  public PropertiesPage getPropsPage() {
    return _propsPage;
  }

  public void setForm(Form form) {
    _form = form;
  }

  public void setObject(BaseNode node) {
    setObject(node, null);
  }

  public void setObject(BaseNode node, TreeActionComposite action) {
    if (_log.isDebugEnabled()) {
      _log.debug("setObject: " + this + " obj: " + node);
    }
    if (node == null) {
      return;
    }

    // Everything shown afterwards refers to the properties node, not to the node passed in.
    _node = node.getPropertiesNode();

    if (_form == null) {
      setForm((Form)_node.getForm());
    }
    if (_form == null) {
      Util.impossible("Trying to show properties where no form exists on: " + _node);
    }

    _form.setPropertyChangeAction(action);

    // Dont actually use the icon derived from the node, since some
    // typenodes have a different icon from their children (e.g., soap)
    _icon = ((GuiHandler)_node.getBaseTypeNode().getGuiHandler()).getIcon();

    _form.setObject(_node);

    _cAction = action;
  }

  public void setReadOnly(boolean readOnly) {
    // Passing false never clears a read-only display type once it is set.
    if (readOnly) {
      _form.setDisplayType(Form.DISPLAY_READONLY);
    }
  }

  public Composite getPanel(Composite parent, int formFilterType) {
    _form.setFieldFilter(formFilterType);
    return _form.getPanel(parent);
  }

  public static void showPropertySheet(BaseNode source) {
    showPropertySheet(source, null, false, null);
  }

  public static void showPropertySheet(BaseNode source, PropertyResultListener prl) {
    showPropertySheet(source, prl, false, null);
  }

  public static void showPropertySheetReadOnly(BaseNode source) {
    showPropertySheet(source, null, true, null);
  }

  public static void showPropertySheet(BaseNode source, PropertyResultListener prl,
      TreeActionComposite cAction) {
    showPropertySheet(source, prl, false, cAction);
  }

  /**
   * If this is NOT read only then the internals of the object will be updated.
   * 
   * The property sheet is shown again as long as committing its result fails.
   * 
   * You don't need to call cancelResult() after you call this method.
   * 
   * @param readOnly
   */
  public static void showPropertySheet(BaseNode source, PropertyResultListener prl,
      boolean readOnly, TreeActionComposite cAction) {

    // Repeats with a freshly built sheet for as long as show reports a failed commit, so the user
    // sees the sheet again after the error.
    boolean execute = true;
    while (execute) {

      PropertySheet ps = new PropertySheet(source.getBaseTypeNode(), source, cAction, BUFFERED);
      // The events in the form may do things during show(), which terminate
      // operations on the form without terminating the property sheet. Thus
      // we need to know the current property sheet in case we need to cancel
      // if we're in batch mode.
      _testPropertySheet = ps;

      // Set up the title with the name of the class of the properties (unless
      // this is an actual type node)

      String title = "";
      if (source.getBaseTypeNode().isTypeNameInProperties()) {
        title = source.getBaseTypeNode().getName() + " ";
      }
      title += source.toString() + " ";

      ps.setReadOnly(readOnly);
      ps.makeDialog(((GuiAppEditor)source.getEditor()).getShell(), title, readOnly);

      // Testing if a dialog needs to appear, terminated further
      // processing
      if (_testSheetOpenListener == null && Environment.isBatchTestMode()) {
        // This is a no-op if it had already been disposed by an action
        // in the property sheet
        ps.dispose();
        return;
      }

      execute = ps.show(readOnly, prl);
    }
  }

  /**
   * 
   * @return true if the property sheet should be shown again because
   * this isn't read only and committing the result failed.
   */
  protected boolean show(boolean readOnly, final PropertyResultListener prl) {
    // create() must run first, so the shell exists for positioning and for the error display.
    _psDialog.create();
    PropertySheetDialogMessageWrapper messageWrapper = new PropertySheetDialogMessageWrapper(
        _psDialog);
    GuiUtils.adjustDialogLocation(_psDialog.getShell(), (Shell)_psDialog.getShell().getParent(),
        ALLOW);
    _form.attachMessageWrapper(messageWrapper);
    _form.afterSetup();

    // Called on every activation, not only the first one.
    _psDialog.getShell().addShellListener(new ShellAdapter() {
      public void shellActivated(ShellEvent e) {
        if (_testSheetOpenListener != null) {
          _testSheetOpenListener.accept(_psDialog);
        }
      }
    });

    // Blocks until the dialog closes.
    int result = _psDialog.open();

    // No matter what happens from here this object is gone
    // and can't be referenced.
    messageWrapper.clearMemory();

    // A read-only sheet never commits or cancels; it only disposes the form.
    if (!readOnly && processResult(result, prl)) {
      return true;
    }

    dispose();
    return false;
  }

  private IDialogMessage createDialogMessage() {
    return new IDialogMessage() {
      public void setErrorMessage(String errorText) {
        _psDialog.setErrorMessage(errorText);
      }
    };
  }

  /**
   * 
   * @return true if the property sheet should remain open, that is, the result was OK but
   * committing it failed
   */
  public boolean processResult(int result, PropertyResultListener prl) {
    _log.debug("process result: " + result);
    // On OK, a failed commit returns true before the listener is called, so the listener hears
    // about it only once a commit finally succeeds or the sheet is cancelled.
    if (result == org.eclipse.jface.window.Window.OK) {
      // The prl may be nil
      if (commitResult(DONE)) {
        // If commit result returns true, then cancel is not allowed
        return true;
      }
      if (prl != null) {
        prl.result(ALLOW);
      }
    } else { // Result is cancel
      cancelResult();
      if (prl != null) {
        prl.result(!ALLOW);
      }
    }
    return false;
  }

  /**
   * 
   * @param done commmitting the result is done and the object can be disposed
   * @return true if cancel should not be allowed (this could happen because the commit had an error)
   * 
   */
  public boolean commitResult(boolean done) {
    // Determine if the object needs to be saved: it does if it was not
    // dirty before the commit.
    boolean needsSave = false;
    BaseNode node = _form.getObject();
    if (node instanceof BaseMainNode) {
      if (!((BaseMainNode)node).isDirty()) {
        needsSave = true;
      }
    }

    // Propagate back to the object
    _form.commit();
    try {

      if (_cAction != null) {
        _cAction.doAction();
      }

      // For a top level node, we need to save the items
      if (needsSave) {
        ((BaseMainNode)node).uiSave();
      }

      // If the object is a top level main node, we must tell the editor that
      // it has to refresh it (the object icon may have changed as a result
      // of the form)
      if (node instanceof BaseMainNode) {
        AppEditorHelper.getEditor().refreshMainNode((BaseMainNode)node);
      }
    } catch (RuntimeException ex) {
      _form.getObject().getEditor().showError(ex);
      // After the error the operation is aborted
      if (done) {
        dispose();
      }
      return ALLOW;
    }

    if (done) {
      dispose();
    }
    
    return !ALLOW;
  }

  public void cancelResult() {
    if (_form != null) {
      _form.cancel();
    }
    dispose();
  }

  /**
   * Indicates that it is okay to accept the value of the properties.
   * 
   * For property sheets, this enables the OK button.
   */
  public void setAllowOk(boolean allow) {
    if (_psDialog != null) {
      Button psButton = _psDialog.getOkButton();
      if (psButton != null) {
        psButton.setEnabled(allow);
      }
    }
  }

  public void setPageComplete(boolean c) {
    if (_propsPage != null) {
      _propsPage.setPageComplete(c);
    }
  }

  public boolean isPageComplete() {
    if (_form != null) {
      return _form.isComplete();
    } else {
      return true;
    }
  }

  /**
   * Safe to call more than once, since the form is nulled after its first disposal.
   */
  public void dispose() {
    // Dispose the form since the property sheet is now closing
    if (_form != null) {
      _form.dispose();
    }
    _form = null;
  }

  public PropertySheetDialog getPsDialog() {
    return _psDialog;
  }

  public Form getForm() {
    return _form;
  }

  @Override
  public String toString() {
    return getClass() + " " + Util.id(this) + " form: " + Util.id(_form);
  }
}
