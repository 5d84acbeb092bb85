/*
 * An ErrorDialog whose dialog area sits inside a scrolled composite, with the actual content built
 * by subclasses through createDialogAreaSubclass. The shell is narrowed to at most three quarters
 * of the parent shell's width and moved horizontally to stay within the parent.
 */
package com.valtano.gui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An error dialog with a scrollable dialog area
 */
public abstract class ScrollableErrorDialog extends ErrorDialog
{
  /**
   * Largest share of the parent shell's width the dialog may take.
   */
  protected static final float WIDTH_FACTOR = 0.75F;

  public ScrollableErrorDialog(GuiAppEditor editor, String text)
  {
    // Wraps the text as an INFO status with the same text as its message; the INFO display mask
    // makes that status visible.
    super(editor.getShell(), text, null, new Status(IStatus.INFO, editor
        .getPluginId(), 0, text, null), IStatus.INFO);
    setShellStyle(GuiUtils.DIALOG_STYLE);
  }

  public ScrollableErrorDialog(Shell parentShell, String dialogTitle,
      String message, IStatus status, int displayMask)
  {
    super(parentShell, dialogTitle, message, status, displayMask);
    setShellStyle(GuiUtils.DIALOG_STYLE);
  }

  /**
   * Override createDialogArea with a scrollable area
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public Control createDialogArea(Composite parent)
  {
    // The scrolled composite is set up first, the subclass fills its inner composite, then the
    // after-setup step runs, so the scrolled composite is finished only once the content exists.
    GuiUtils.ScrolledCompositeHelper sch = new GuiUtils.ScrolledCompositeHelper();
    GuiUtils.setupScrolledComposite(parent, sch);
    createDialogAreaSubclass(sch._composite);
    GuiUtils.setupScrolledCompositeAfter(parent, sch);

    return sch._scrolledComposite;
  }

  /**
   * Subclass must override this to create the dialog area properly
   * 
   * @param parent the parent passed to create
   */
  protected abstract void createDialogAreaSubclass(final Composite parent);

  @Override
  protected Rectangle getConstrainedShellBounds(Rectangle preferredSize)
  {
    Rectangle ret = new Rectangle(preferredSize.x, preferredSize.y,
        preferredSize.width, preferredSize.height);

    Rectangle parentBounds = getParentShell().getBounds();

    // Example: a parent at x 100 and 1000 wide, with a preferred width of 900, gives a width of
    // 750; x is then clamped to 100..350, so a preferred x of 500 becomes 350. Height and y are
    // left as preferred.
    if (ret.width > parentBounds.width * WIDTH_FACTOR)
      ret.width = (int)(parentBounds.width * WIDTH_FACTOR);

    ret.x = Math.max(parentBounds.x, Math.min(ret.x, parentBounds.x
        + parentBounds.width - ret.width));

    return ret;
  }

}
