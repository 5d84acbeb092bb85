package com.valtano.gui.eclipse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

/**
 * A toolbar item for an action that the workbench must not hide. The workbench hides toolbar
 * items by their action's command id (its hidden toolbar items, e.g. the undo and redo commands),
 * so the item shows the action through a proxy that has no command id and follows the action's
 * text, tooltip, images and enablement.
 */
public class ImmutableToolbarActionContributionItem extends ActionContributionItem {
    public ImmutableToolbarActionContributionItem(IAction action) {
        super(new ToolbarAction(action));
    }

    private static class ToolbarAction extends Action implements IPropertyChangeListener {
        private final IAction _action;

        ToolbarAction(IAction action) {
            super(action.getText(), action.getStyle());
            _action = action;
            setId(action.getId());
            setToolTipText(action.getToolTipText());
            setImageDescriptor(action.getImageDescriptor());
            setDisabledImageDescriptor(action.getDisabledImageDescriptor());
            setHoverImageDescriptor(action.getHoverImageDescriptor());
            setEnabled(action.isEnabled());
            action.addPropertyChangeListener(this);
        }

        @Override
        public void runWithEvent(Event event) {
            _action.runWithEvent(event);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            switch (event.getProperty()) {
            case IAction.TEXT:
                setText(_action.getText());
                break;
            case IAction.TOOL_TIP_TEXT:
                setToolTipText(_action.getToolTipText());
                break;
            case IAction.ENABLED:
                setEnabled(_action.isEnabled());
                break;
            case IAction.IMAGE:
                setImageDescriptor(_action.getImageDescriptor());
                setDisabledImageDescriptor(_action.getDisabledImageDescriptor());
                setHoverImageDescriptor(_action.getHoverImageDescriptor());
                break;
            default:
                break;
            }
        }
    }
}
