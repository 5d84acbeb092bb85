package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

public class ImmutableToolbarActionContributionItem extends ActionContributionItem {
    public ImmutableToolbarActionContributionItem(IAction a) { super(a); } // TODO-GAP
}
