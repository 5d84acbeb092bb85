package com.valtano.gui;

import com.valtano.base.Environment;
import com.valtano.util.BugReport;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings up a dialog to let the user know that a bug occurred.
 * 
 * 
 */
public class BugReportDialog extends IconAndMessageDialog
{
  private static final Logger _log = LoggerFactory.getLogger(BugReportDialog.class);

  private IStatus             _status;

  private GuiAppEditor      _editor;

  private BugReport           _bugReport;

  /**
   * Shared by every dialog, so the one-second limit applies across all editors.
   */
  private static long         _lastBugReportTime;

  // Only used when running test
  public static IStatus       _testBugReportStatus;

  /**
   * Tests call this to clear the status recorded by the last bug report.
   */
  public static void resetTest()
  {
    _testBugReportStatus = null;
  }

  private static final int    COPY_ID  = 1025;

  // This is used to disable bug dialogs for special cases
  // where we know ahead of time we don't want to see
  // bug dialogs.
  private static boolean      _disabled;

  public static void disable()
  {
    _disabled = true;
  }

  /**
   * Constructor for BugReportDialog.
   */
  public BugReportDialog(Shell parentShell, IStatus status, GuiAppEditor editor)
  {
    super(parentShell);
    _status = status;
    _editor = editor;

    _bugReport = _editor.createBugReport(status);

    // The base dialog shows this inherited message field.
    message = Messages.BugReportDialog_BugOccurred;
    setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
    // The dialog does not block on open, so it can be opened from an async runnable without
    // stopping event handling.
    setBlockOnOpen(false);
  }

  // Overridden
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText(Messages.GuiUtils_BugReport);
  }

  // Overridden
  protected Control createDialogArea(Composite parent)
  {
    createMessageArea(parent);
    return parent;
  }

  // Overridden to add the bug report text below the message
  protected Control createMessageArea(Composite composite)
  {
    super.createMessageArea(composite);

    Composite reportCompo = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout();
    reportCompo.setLayout(layout);
    GridData childData = new GridData(GridData.FILL_BOTH);
    childData.horizontalSpan = 2;
    reportCompo.setLayoutData(childData);
    reportCompo.setFont(composite.getFont());

    // Show details of IStatus obj in a nice scrollable text area
    Text bugText = new Text(reportCompo, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER
        | SWT.V_SCROLL | SWT.WRAP);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    gd.heightHint = 200;
    gd.horizontalSpan = 2;
    bugText.setLayoutData(gd);
    bugText.setText(_bugReport.toString());

    return composite;
  }

  /**
   * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
   */
  protected Image getImage()
  {
    return getErrorImage();
  }

  /**
   * Add buttons to the dialog's button bar.
   * 
   * @param parent
   *          the button bar composite
   */
  protected void createButtonsForButtonBar(Composite parent)
  {
    createButton(parent, IDialogConstants.CLOSE_ID,
        IDialogConstants.CLOSE_LABEL, true);
    createButton(parent, COPY_ID,
        Messages.BugReportDialog_CopyToClipboard, false);
  }

  // Overridden
  protected void buttonPressed(int id)
  {
    switch (id)
      {
      // There is no break, so Copy falls through to Close and the dialog closes after copying.
      case COPY_ID:
        {
          copyBugReportToClipboard();
        }

      case IDialogConstants.CLOSE_ID:
        {
          close();
          break;
        }
      }
  }

  private void copyBugReportToClipboard()
  {
    _editor.putTextOnClipboard(_bugReport.toString());
  }

  public static void openBugReport(final IStatus status,
      final GuiAppEditor editor)
  {
    // This is used only during testing
    _testBugReportStatus = status;

    if (editor == null || editor.getEffectiveDisplay() == null)
      {
        return;
      }
    final Shell shell = editor.getShell();

    if (_disabled)
      {
        return;
      }

    if (Environment.isBatchTestMode())
      {
        return;
      }

    // Limit this to once per second
    if (_lastBugReportTime + 1000 > System.currentTimeMillis())
      {
        _log.error("openBugReport: suppressed because of time: "
            + status.toString(), status.getException());
        return;
      }
    _lastBugReportTime = System.currentTimeMillis();

    // The dialog is created on the display thread because this method may be called from other
    // threads.
    editor.getEffectiveDisplay().asyncExec(new Runnable()
    {
      public void run()
      {
        BugReportDialog dialog = new BugReportDialog(shell, status, editor);
        dialog.open();
      }
    });
  }
}
