/*
 * A wizard that can hand out a structured selection when asked.
 */
package com.valtano.gui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;

public interface IStructureSelectWizard extends IWizard
{

    public IStructuredSelection getSelection();
    
}
