/*
 * Wizard page that lets the user pick an XML input from up to four sources: a workspace resource,
 * a file, an optional directory, or a URL. Each source is a radio button row with a text field
 * and, except for the URL, a browse button. createControl builds the rows. Radio and text
 * listeners re-dim inactive rows through resetSelectedState and ask the container to refresh its
 * buttons, which re-runs isPageComplete. getInputSource then turns the selected row into the
 * system id of a SAX InputSource. The last chosen source kind and the last file dialog folder live
 * in static fields, so all instances share them.
 */
package com.valtano.gui.wizard;

import com.valtano.base.AppEditor;
import com.valtano.base.BasePlugin;
import com.valtano.base.ResourceHelper;
import com.valtano.gui.Messages;
import com.valtano.gui.NavigatorContentProvider;
import com.valtano.util.StringUtils;
import com.valtano.util.Util;

import java.io.File;
import java.net.MalformedURLException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.xml.sax.InputSource;

public class SourcePage extends WizardPage implements InputSourceProvider
{
    protected Button        _buttonSelResource;

    protected Button        _buttonSelFile;

    /**
     * Created only when _allowDir is true at createControl time, so every use of it checks for
     * null.
     */
    protected Button        _buttonSelDir;

    protected Button        _buttonSelUrl;

    /**
     * Holds a workspace-relative path such as /project/folder/a.xml, which getSelectedResource
     * looks up.
     */
    protected Text          _selectedResource;

    protected Text          _selectedFile;

    protected Text          _selectedDir;

    protected Text          _selectedUrl;

    /**
     * Browse buttons open a dialog and write the chosen path into the matching text field; the URL
     * row has no browse button.
     */
    protected Button        _fileButton;

    protected Button        _dirButton;

    protected Button        _resourceButton;

    /**
     * Reused by getInputSource, which overwrites its system id on every call; an object passed to
     * setSelectedInputSource is kept and updated the same way.
     */
    protected InputSource   _inputSource;

    /**
     * Must be set through setAllowDir before createControl, because it decides whether the
     * directory row is built and which intro text is shown.
     */
    protected boolean       _allowDir;

    /**
     * Static, so the folder last used in the file dialog is remembered across instances of this
     * page and offered when the file field is empty.
     */
    protected static String _fileFilterPath;

    /**
     * One of the STATE_ constants; it is static and updated by the radio listeners, and
     * createControl resets it to STATE_RESOURCE before reading it.
     */
    protected static int    _initialButtonState;

    protected static final int STATE_RESOURCE = 0;

    protected static final int STATE_FILE = 1;

    protected static final int STATE_DIR = 2;

    protected static final int STATE_URL = 3;

    // The parent shell so we can create another dialog
    protected Shell _parentShell;

    // Application editor
    protected AppEditor _editor;

    private IWizardImageHolder _wizardImageHolder;

    protected static final boolean ALLOW_MULTIPLE = true;

    public SourcePage()
    {
        super("SourcePage");
        setTitle(Messages.SourcePage_0);
        _editor = BasePlugin.getAppEditor();
    }

    public void setAllowDir(boolean b)
    {
        _allowDir = b;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage()
    {
        // Caches the parent of the wizard shell, which the browse dialogs use as their parent; it
        // is refreshed each time the container asks whether Next may be enabled.
        Shell shell = getWizard().getContainer().getShell();
        _parentShell = shell.getParent().getShell();

        return super.canFlipToNextPage();
    }

    public boolean isPageComplete()
    {
        // The widgets do not exist until createControl runs, so until then the page reports itself
        // incomplete.
        if (_buttonSelResource == null) {
            return false;
        }
        // A resource entry counts only if its path names an existing workspace member; file,
        // directory and URL entries need only non-blank text and are not checked further.
        if (_buttonSelResource.getSelection() && _selectedResource.getText().trim().length() > 0) {
            IResource res = getSelectedResource(_selectedResource);
            if (res != null) {
                return true;
            }
        }

        if (_buttonSelFile.getSelection() && _selectedFile.getText().trim().length() > 0) {
            return true;
        }

        // The directory row exists only when _allowDir was set, hence the null check.
        if (_buttonSelDir != null && _buttonSelDir.getSelection()
                && _selectedDir.getText().trim().length() > 0) {
            return true;
        }

        if (_buttonSelUrl.getSelection() && _selectedUrl.getText().trim().length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Preselects the file row; like the other setters, it needs createControl to have run, because
     * it uses the widget fields.
     */
    public void setSelectedFile(File file)
    {
        resetButtons();
        _buttonSelFile.setSelection(true);
        _selectedFile.setText(file.toString());
        resetSelectedState();
    }

    /**
     * Needs the directory row, which exists only when setAllowDir(true) was called before
     * createControl.
     */
    public void setSelectedDir(File file)
    {
        resetButtons();
        _buttonSelDir.setSelection(true);
        _selectedDir.setText(file.toString());
        resetSelectedState();
    }

    /**
     * Shows the resource by its full workspace path, the same form getSelectedResource resolves
     * later.
     */
    public void setSelectedResource(IResource resource)
    {
        resetButtons();
        _buttonSelResource.setSelection(true);
        _selectedResource.setText(resource.getFullPath().toString());
        resetSelectedState();
    }

    public void setSelectedUrl(String url)
    {
        resetButtons();
        _buttonSelUrl.setSelection(true);
        _selectedUrl.setText(url);
        resetSelectedState();
    }

    /**
     * Accepts a prepared InputSource and marks the page complete directly; getInputSource still
     * overwrites its system id from whichever radio is selected.
     */
    public void setSelectedInputSource(InputSource inputSource)
    {
        _inputSource = inputSource;
        setPageComplete(true);
        setMessage(null);
    }

    public void setSelectedNode(File file)
    {
        resetButtons();
    }

    /**
     * Deselects every radio and skips the directory radio when it was never built; the setters
     * call this so that only their own radio ends up selected.
     */
    protected void resetButtons()
    {
        _buttonSelFile.setSelection(false);
        if (_buttonSelDir != null) {
            _buttonSelDir.setSelection(false);
        }
        _buttonSelResource.setSelection(false);
        _buttonSelUrl.setSelection(false);
    }

    /**
     * Builds the system id from the selected row. A resource goes through
     * ResourceHelper.resourceToUrl, a file or directory path becomes a file URL (for example
     * /data/in.xml becomes file:/data/in.xml), and URL text is passed through unchanged. When no
     * radio is selected, the previous system id is kept.
     */
    public InputSource getInputSource()
    {
        if (_inputSource == null) {
            _inputSource = new InputSource();
        }
        if (_buttonSelResource.getSelection()) {
            IResource res = getSelectedResource(_selectedResource);
            _inputSource.setSystemId(ResourceHelper.resourceToUrl(res));
        } else if (_buttonSelFile.getSelection()) {
            // File.toURI always yields an absolute file URI, which converts to a URL, so this
            // exception is treated as unreachable.
            try {
                _inputSource.setSystemId(new File(_selectedFile.getText()).toURI().toURL()
                        .toString());
            } catch (MalformedURLException e) {
                Util.impossible(e);
            }
        } else if (_buttonSelDir != null && _buttonSelDir.getSelection()) {
            try {
                _inputSource.setSystemId(new File(_selectedDir.getText()).toURI().toURL()
                        .toString());
            } catch (MalformedURLException e) {
                Util.impossible(e);
            }
        } else if (_buttonSelUrl.getSelection()) {
            _inputSource.setSystemId(_selectedUrl.getText());
        }

        return _inputSource;
    }

    /**
     * findMember resolves the path against the workspace root and returns null when nothing exists
     * there; isPageComplete relies on that null.
     */
    private IResource getSelectedResource(Text text)
    {
        return ResourcesPlugin.getWorkspace().getRoot().findMember(text.getText());
    }

    /**
     * Layout data that indents a widget 10 pixels from the start of its cell.
     */
    protected GridData createIndent() {
        GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.horizontalIndent = 10;
        return gd;
    }

    /**
     * Browses the whole workspace with a single root, parented on the cached _parentShell.
     */
    private Object[] getResourceDialog(final String title,
                                       final String message,
                                       boolean allowMultiple)
    {
        return getResourceDialog(_parentShell, title, message, allowMultiple, ResourcesPlugin
                .getWorkspace().getRoot());
    }

    /**
     * Opens a tree selection dialog over input and returns the chosen elements, or null when the
     * dialog closes without OK. A single StudioFilterNavigatorContentProvider instance serves as
     * both label provider and content provider, so the tree shows only the files its filter lets
     * through.
     */
    public static Object[] getResourceDialog(final Shell parentShell,
                                             final String title,
                                             final String message,
                                             boolean allowMultiple,
                                             Object input) {
        StudioFilterNavigatorContentProvider provider =
                new StudioFilterNavigatorContentProvider(NavigatorContentProvider.STYLE_NORMAL);
        ElementTreeSelectionDialog ed =
                new ElementTreeSelectionDialog(parentShell, provider, provider);
        ed.setAllowMultiple(allowMultiple);
        ed.setTitle(title);
        ed.setInput(input);
        ed.setMessage(message);
        int result = ed.open();
        if (result != Window.OK) {
            return null;
        }

        return ed.getResult();
    }

    /**
     * Enables the text field and browse button of the selected row only, so the rows that are not
     * chosen cannot be edited; call it after any change of radio.
     */
    protected void resetSelectedState() {
        // Dim any inactive buttons
        _resourceButton.setEnabled(_buttonSelResource.getSelection());
        _fileButton.setEnabled(_buttonSelFile.getSelection());
        if (_dirButton != null) {
            _dirButton.setEnabled(_buttonSelDir.getSelection());
        }
        _selectedResource.setEnabled(_buttonSelResource.getSelection());
        _selectedFile.setEnabled(_buttonSelFile.getSelection());
        if (_buttonSelDir != null) {
            _selectedDir.setEnabled(_buttonSelDir.getSelection());
        }
        _selectedUrl.setEnabled(_buttonSelUrl.getSelection());
    }

    public void createControl(Composite parent) {

        // The root composite is registered with the image holder, when one was set, before any
        // children are added.
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout());
        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }

        Label label = new Label(composite, SWT.WRAP);

        String text = _allowDir ? Messages.SourcePage_B
                : Messages.SourcePage_A;
        label.setText(text);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        // Three-column grid in which each row is radio, text field, browse button, so every row
        // must add exactly three widgets in that order.
        Composite fileResourceComp = new Composite(composite, SWT.NONE);
        fileResourceComp.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.horizontalIndent = 10;
        fileResourceComp.setLayoutData(gd);

        addResource(fileResourceComp);
        addFile(fileResourceComp);
        // The call order here fixes the order of the rows on screen.
        if (_allowDir) {
            addDir(fileResourceComp);
        }
        addUrl(fileResourceComp);

        // Always start with the resource choice selected.
        _initialButtonState = STATE_RESOURCE;
        switch (_initialButtonState) {
        case STATE_RESOURCE:
            _buttonSelResource.setSelection(true);
            break;

        case STATE_FILE:
            _buttonSelFile.setSelection(true);
            break;

        case STATE_DIR:
            if (_allowDir) {
                _buttonSelDir.setSelection(true);
            }
            break;

        case STATE_URL:
            _buttonSelUrl.setSelection(true);
            break;

        }
        // Needed because setSelection does not fire the radio's Selection listener, so without it
        // the unselected rows would stay enabled.
        resetSelectedState();
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
        _wizardImageHolder = wizardImageHolder;
    }

    private void addResource(Composite fileResourceComp) {
        _buttonSelResource = new Button(fileResourceComp, SWT.RADIO);
        _buttonSelResource.setText(Messages.SourcePage_5);
        // Re-dims the rows, records the choice in the static state, then has the container
        // re-query isPageComplete to update Next and Finish.
        _buttonSelResource.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                resetSelectedState();
                _initialButtonState = STATE_RESOURCE;
                getWizard().getContainer().updateButtons();
            }
        });

        _selectedResource = new Text(fileResourceComp, SWT.BORDER);
        _selectedResource.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // Each edit re-evaluates completion, so Next becomes enabled as soon as the typed path
        // names an existing resource.
        _selectedResource.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                getWizard().getContainer().updateButtons();
            }
        });

        // Dialog launcher for resource
        _resourceButton = new Button(fileResourceComp, SWT.PUSH);
        _resourceButton.setText(Messages.SourcePage_6);

        _resourceButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {

                // Single selection only; an empty or cancelled result leaves the field unchanged.
                Object[] objs = getResourceDialog(Messages.SourcePage_7,
                        Messages.SourcePage_8, false);
                if (objs == null || objs.length < 1) {
                    return;
                }

                IResource res = (IResource) objs[0];
                if (res == null) {
                    return;
                }

                // Writes the portable workspace path, with forward slashes, which
                // getSelectedResource can look up.
                _selectedResource.setText(res.getFullPath().toPortableString());
            }
        });
    }

    private void addFile(Composite fileResourceComp) {
        _buttonSelFile = new Button(fileResourceComp, SWT.RADIO);
        _buttonSelFile.setText(Messages.SourcePage_9);
        _buttonSelFile.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                resetSelectedState();
                _initialButtonState = STATE_FILE;
                getWizard().getContainer().updateButtons();
            }
        });

        _selectedFile = new Text(fileResourceComp, SWT.BORDER);
        _selectedFile.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        _selectedFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                getWizard().getContainer().updateButtons();
            }
        });

        // Dialog launcher for file
        _fileButton = new Button(fileResourceComp, SWT.PUSH);
        _fileButton.setText(Messages.SourcePage_10);
        _fileButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                FileDialog fd = new FileDialog(_parentShell, SWT.OPEN);

                // We dont save the name of the file, so if its empty,
                // we set the filter path to the prev value
                if (!StringUtils.isEmpty(_selectedFile.getText())) {
                    fd.setFilterPath(_selectedFile.getText());
                } else if (_fileFilterPath != null) {
                    fd.setFilterPath(_fileFilterPath);
                }
                // open returns null on cancel, leaving both the field and the remembered folder as
                // they were.
                String path = fd.open();
                if (path == null) {
                    return;
                }
                _selectedFile.setText(path);
                // Stores the folder the user ended in, for the next file dialog on any instance.
                _fileFilterPath = fd.getFilterPath();
            }
        });
    }

    /**
     * Called only when _allowDir is set; the rest of the class null-checks the fields created
     * here.
     */
    private void addDir(Composite fileResourceComp) {
        _buttonSelDir = new Button(fileResourceComp, SWT.RADIO);
        _buttonSelDir.setText(Messages.SourcePage_11);
        _buttonSelDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                resetSelectedState();
                _initialButtonState = STATE_DIR;
                getWizard().getContainer().updateButtons();
            }
        });

        _selectedDir = new Text(fileResourceComp, SWT.BORDER);
        _selectedDir.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        _selectedDir.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                getWizard().getContainer().updateButtons();
            }
        });

        // Dialog launcher for dir
        _dirButton = new Button(fileResourceComp, SWT.PUSH);
        _dirButton.setText(Messages.SourcePage_12);
        _dirButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                DirectoryDialog fd = new DirectoryDialog(_parentShell, SWT.OPEN);

                if (_selectedDir.getText() != null) {
                    fd.setFilterPath(_selectedDir.getText());
                }
                String path = fd.open();
                if (path == null) {
                    return;
                }
                _selectedDir.setText(path);
            }
        });
    }

    /**
     * Builds the URL row from a radio and a text field, then adds a filler widget in the browse
     * column so the row fills the three-column grid.
     */
    private void addUrl(Composite fileResourceComp) {
        // URL
        _buttonSelUrl = new Button(fileResourceComp, SWT.RADIO);
        _buttonSelUrl.setText(Messages.SourcePage_13);
        _buttonSelUrl.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                resetSelectedState();
                _initialButtonState = STATE_URL;
                getWizard().getContainer().updateButtons();
            }
        });

        _selectedUrl = new Text(fileResourceComp, SWT.BORDER);
        _selectedUrl.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        _selectedUrl.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                getWizard().getContainer().updateButtons();
            }
        });

        // blank
        new Text(fileResourceComp, SWT.PUSH);
    }

}
