package com.valtano.gui.wizard;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.eclipse.IForbiddenPreviousPage;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Last wizard page; implementing IForbiddenPreviousPage marks it as a page the user should not go
 * back from.
 */
public class FinishedPage extends NodePage implements IForbiddenPreviousPage
{
    private boolean needValidation = false;
    

    /**
     * create a wizard page that is used only to finish the 
     * process and display and image to denote completion.
     * @param type node type 
     * @param options options used when creating page
     */
    public FinishedPage(BaseTypeNode type, int options)
    {
        super(type, options);
    }

    public FinishedPage(BaseTypeNode type, int options, IStructuredSelection selection)
    {
        // The true flag marks the page as a finished page for NodePage.isFinishedPage.
        super(type, options, selection, true);
    }

    protected boolean validatePage()
    {
        // By default the page is always valid; full NodePage validation runs only when enabled
        // with setNeedValidation.
        if (isNeedValidation())
            return super.validatePage();
        
        return true;
    }

    public boolean isNeedValidation()
    {
        return needValidation;
    }

    public void setNeedValidation(boolean needValidation)
    {
        this.needValidation = needValidation;
    }
}
