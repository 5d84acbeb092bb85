package com.valtano.gui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;

public class PrevPageTrackingWizard extends Wizard {
    public IStructuredSelection getSelection() { return null; } // TODO-GAP
    @Override
    public boolean performFinish() { return false; } // TODO-GAP
}
