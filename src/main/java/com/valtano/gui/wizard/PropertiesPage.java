/*
 * Wizard page that edits properties through a property sheet, built for an existing node or, when
 * none is set, for a node type. Once the sheet exists, page completeness comes from it, and the
 * sheet gets a reference back to this page. canFlipToNextPage clears the next-pressed flag only
 * while the inherited check runs.
 */
package com.valtano.gui.wizard;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.Messages;
import com.valtano.gui.PropertySheet;
import com.valtano.gui.eclipse.IPageInfos;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PropertiesPage extends WizardPage implements IPageInfos
{
    public PropertiesPage()
    {
        super("Properties"); //$NON-NLS-1$
        setTitle(Messages.PropertiesPage_EditProperties);
    }

    /**
     * Created in createControl; before that setNode only stores the node and isPageComplete gives
     * the inherited answer.
     */
    protected PropertySheet _propSheet;
    protected BaseNode _node;
    protected BaseTypeNode _nodeType;
    /**
     * Passed to the sheet's getPanel to filter the form, so set it before createControl.
     */
    protected int _formFilterType;
    private IWizardImageHolder wizardImageHolder;
    /**
     * Starts true, unlike the flag in NodePage, and is false only during the inherited
     * canFlipToNextPage call.
     */
    private boolean nextIsPressed = true;

    public void setFormFilterType(int filterType)
    {
        _formFilterType = filterType;
    }

    public void setNode(BaseNode node)
    {
        _node = node;
        // Once the sheet exists, a new node is handed to it directly and the panel is not rebuilt.
        if (_propSheet != null)
        {
            _propSheet.setObject(_node);
        }
    }

    public BaseNode getNode()
    {
        return _node;
    }

    public void setNodeType(BaseTypeNode nodeType)
    {
        _nodeType = nodeType;
    }

    @SuppressWarnings("synthetic-access")
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        if (wizardImageHolder != null)
        {
            wizardImageHolder.addCurrentPanel(composite);
        }

        // A node takes precedence over the type; one of them must be set before createControl.
        if (_node == null)
        {
            _propSheet = PropertySheet.getPropertySheet(_nodeType, false);
        }
        else
        {
            _propSheet = PropertySheet.getPropertySheet(_node, false);
        }

        _propSheet.getPanel(composite, _formFilterType);
        _propSheet.setPropsPage(this);
        setControl(composite);
    }

    public boolean canFlipToNextPage()
    {
        nextIsPressed = false;
        try
        {
            boolean result = super.canFlipToNextPage();
            // The flag is restored on a normal return and when a runtime exception is rethrown.
            nextIsPressed = true;
            return result;
        }
        catch (RuntimeException e)
        {
            nextIsPressed = true;
            throw e;
        }
    }


    public boolean isPageComplete()
    {
        if (_propSheet != null)
        {
            return _propSheet.isPageComplete();
        }
        else
        {
            return super.isPageComplete();
        }
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
    {
        this.wizardImageHolder = wizardImageHolder;
    }
    
    public boolean isNextPressed()
    {
        return nextIsPressed;
    }
}
