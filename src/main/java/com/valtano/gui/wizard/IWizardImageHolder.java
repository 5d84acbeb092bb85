package com.valtano.gui.wizard;

import org.eclipse.swt.widgets.Composite;

public interface IWizardImageHolder
{
    /**
     * Adds the wizard banner to a panel.
     * @param mainComposite the composite that is the parent of a particular
     *                       panel in a wizard.
     * @param style the style used for the banner.
     */
    abstract public TDMWizardBanner addCurrentPanel(Composite mainComposite, int style);

    /**
     * Adds the wizard banner to a panel.
     * @param mainComposite the composite that is the parent of a particular
     *                       panel in a wizard.
     */
    abstract public TDMWizardBanner addCurrentPanel(Composite mainComposite);

}
