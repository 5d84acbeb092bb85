package com.valtano.gui.wizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import com.valtano.gui.eclipse.IForbiddenPreviousPage;
import com.valtano.gui.eclipse.IPageInfos;

/**
 * A wizard that keeps the selection it was started with and remembers, for each page, the page
 * the user came from with Next, so Back returns there whatever order the pages were added in. A
 * page that is an {@link IForbiddenPreviousPage} has no Back.
 */
public abstract class PrevPageTrackingWizard extends Wizard implements INewWizard, IStructureSelectWizard {
    protected IWorkbench _workbench;
    protected IStructuredSelection _selection;
    private final Map<IWizardPage, IWizardPage> _previousPages = new HashMap<>();

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        _workbench = workbench;
        _selection = selection;
    }

    @Override
    public IStructuredSelection getSelection() {
        return _selection;
    }

    /**
     * The page after the given one (by default the next one added). Only a real Next press
     * (IPageInfos.isNextPressed), not the check that enables the button, is recorded.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage next = chooseNextPage(page);
        if (next != null && (!(page instanceof IPageInfos) || ((IPageInfos)page).isNextPressed())) {
            _previousPages.put(next, page);
        }
        return next;
    }

    /**
     * Which page follows the given one; subclasses choose their own order.
     */
    protected IWizardPage chooseNextPage(IWizardPage page) {
        return super.getNextPage(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        if (page instanceof IForbiddenPreviousPage) {
            return null;
        }
        IWizardPage prev = _previousPages.get(page);
        return prev != null ? prev : super.getPreviousPage(page);
    }

    /**
     * Shows a page from the wizard's own code; a page that forbids going back gets no Back.
     */
    public void showPage(IWizardPage page) {
        getContainer().showPage(page);
        if (page instanceof IForbiddenPreviousPage) {
            page.setPreviousPage(null);
        }
        getContainer().updateButtons();
    }
}
