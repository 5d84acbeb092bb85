/*
 * Wizard page that holds only a progress monitor part, whose monitor and task name callers drive
 * through getProgressMonitor and setStatusText.
 */
package com.valtano.gui.wizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ProgressPage extends WizardPage
{
    public ProgressPage()
    {
        super("ProgressPage"); //$NON-NLS-1$
    }

    /**
     * Null until createControl runs, so setStatusText needs the control built first.
     */
    ProgressMonitorPart _progress;
    /**
     * Only stored and returned here; nothing in this class reads it to change the layout.
     */
    boolean _showProgressBar;

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        // The progress bar
        _progress = new ProgressMonitorPart(composite, new GridLayout());

        setControl(composite);
    }

    public IProgressMonitor getProgressMonitor()
    {
        return _progress;
    }

    public void setStatusText(String text)
    {
        _progress.setTaskName(text);
    }

    public boolean isShowProgressBar()
    {
        return _showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar)
    {
        _showProgressBar = showProgressBar;
    }
}
