/*
 * Lets the user pick an API description resource from the workspace and exposes it as a SAX
 * InputSource. createControl lays out a filling composite with an optional banner and the
 * workspace node area. pageOpened opens a single-selection tree dialog rooted at the current
 * folder, but only when a folder is set. Choosing a resource stores an InputSource whose system id
 * is that resource's URL, updates the label, and asks the wizard to refresh its buttons, which
 * then re-reads isPageComplete.
 */
package com.valtano.gui.wizard;

import com.valtano.base.ResourceHelper;
import com.valtano.gui.Messages;
import com.valtano.gui.NavigatorContentProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.xml.sax.InputSource;

public class RestApiNodeSourcePage extends WorkSpaceNodeSourcePage implements InputSourceProvider  {

    private ElementTreeSelectionDialog _etsDialog;

    public RestApiNodeSourcePage() {
        super("RestApiNodeSourcePage");
        setTitle(Messages.RestApiNodeSourcePage_0);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, true));

        GridLayout layout = new GridLayout();
        composite.setLayout(layout);

        // The banner panel is added only when an image holder has been supplied.
        if (getWizardImageHolder() != null) {
            getWizardImageHolder().addCurrentPanel(composite);
        }

        super.addWorkspaceNode(composite,
                Messages.RestApiNodeSourcePage_5, Messages.RestApiNodeSourcePage_3);

    }

    public void pageOpened() {
        if (getFolder() != null) {
            _etsDialog = prepareResourceDialog(getFolder());
        }
    }

    /*
     * Opens a dialog for choosing the API description resource below the given input.
     */
    public ElementTreeSelectionDialog prepareResourceDialog(Object input) {

        // One provider acts as both content and label provider, so filtering and display stay
        // consistent.
        StudioFilterNavigatorContentProvider studioFilterNavigator =
                new StudioFilterNavigatorContentProvider(NavigatorContentProvider.STYLE_NORMAL);
        studioFilterNavigator.setApplyFilter(true);

        ElementTreeSelectionDialog ed = new ElementTreeSelectionDialog(
                getPrentShell(), studioFilterNavigator, studioFilterNavigator);
        ed.setAllowMultiple(false);
        ed.setTitle(Messages.RestApiNodeSourcePage_1);
        ed.setInput(input);
        ed.setMessage(Messages.RestApiNodeSourcePage_2);

        // The dialog blocks here, and only an OK result updates the selection, so a cancel keeps
        // any earlier input source.
        if (ed.open() == Window.OK) {
            handleResourceSelection(ed.getResult());
        }

        return ed;
    }

    private void handleResourceSelection(Object[] objs) {
        IResource res = null;
        String labelText = null;
        InputSource inputSource = null;

        // A null or empty result shows the default label text and leaves the stored input source
        // unchanged.
        if (objs == null || objs.length < 1) {
            res = null;
        } else {
            // The cast relies on the filtered tree yielding IResource elements.
            res = (IResource) objs[0];
        }
        if (res == null) {
            labelText = Messages.RestApiNodeSourcePage_3;
        } else {
            labelText = NLS.bind(Messages.RestApiNodeSourcePage_4, res.getName());
            inputSource = new InputSource();
            inputSource.setSystemId(ResourceHelper.resourceToUrl(res));
            setInputSource(inputSource);
        }
        setSelectedApiDescriptionText(labelText);
        // Refreshing the buttons makes the wizard call isPageComplete again, so Next or Finish are
        // enabled once a source exists.
        getWizard().getContainer().updateButtons();
    }

    public ElementTreeSelectionDialog getEtsDialog() {
        return _etsDialog;
    }

    @Override
    public boolean isPageComplete() {
        if (getInputSource() != null) {
            return true;
        }
        return false;
    }
}
