/*
 * Base for JFace actions that recompute their enabled state and tooltip on demand: subclasses
 * override the two hook methods, update applies them, and updateActions runs update on every such
 * action in a manager, while displayErrorDialog gives subclasses an error popup.
 */
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public abstract class UpdatableAction extends Action {

    /**
     * Updates every {@link UpdatableAction} contributed to the given manager.
     */
    public static void updateActions(IContributionManager mgr) {

        // Items that are not action contributions, or that wrap other kinds of actions, are passed
        // over without effect.
        for (IContributionItem item : mgr.getItems()) {
            if (item instanceof ActionContributionItem) {
                IAction action = ((ActionContributionItem)item).getAction();
                if (action instanceof UpdatableAction) {
                    ((UpdatableAction)action).update();
                }
            }
        }
    }

    protected UpdatableAction(String text, int style) {
        super(text, style);
    }

    protected boolean getEnabledState() {
        return true;
    }

    protected String getToolTipLabel() {
        return null;
    }

    /**
     * With the default hooks the action ends up enabled with no tooltip.
     */
    public void update() {
        setEnabled(getEnabledState());
        setToolTipText(getToolTipLabel());
    }

    /**
     * Display.getCurrent is null off the UI thread, so this has to be called on the UI thread.
     */
    protected void displayErrorDialog(String title, String errorMsg) {
        MessageDialog.openError(Display.getCurrent().getActiveShell(), title,
                errorMsg);
    }

}
