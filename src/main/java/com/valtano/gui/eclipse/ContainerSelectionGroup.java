package com.valtano.gui.eclipse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A tree of the workspace's resources below an initial container, for choosing a container (or,
 * where the client allows it, an existing file). With allowNewContainerName the chosen path is
 * shown in a text field where a folder that does not exist yet may be typed. The listener gets an
 * SWT.Selection event on every change.
 */
public class ContainerSelectionGroup extends Composite {
    private final Listener _listener;
    private final boolean _showClosedProjects;
    private Text _containerNameField;
    private TreeViewer _treeViewer;
    private IResource _selected;

    /**
     * @param parent a composite with a GridLayout
     * @param listener told of every change, may be null
     * @param allowNewContainerName whether a folder path may be typed
     * @param message label above the tree, or null
     * @param showClosedProjects whether closed projects are listed
     * @param heightHint height of the tree
     * @param widthHint width of the tree
     */
    public ContainerSelectionGroup(Composite parent, Listener listener, boolean allowNewContainerName,
            String message, boolean showClosedProjects, int heightHint, int widthHint) {
        super(parent, SWT.NONE);
        _listener = listener;
        _showClosedProjects = showClosedProjects;
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setFont(parent.getFont());

        if (message != null) {
            new Label(this, SWT.WRAP).setText(message);
        }
        if (allowNewContainerName) {
            _containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
            _containerNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            _containerNameField.addListener(SWT.Modify, e -> notifyListener());
        }

        _treeViewer = new TreeViewer(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        _treeViewer.getTree().setLayoutData(data);
        _treeViewer.setContentProvider(new ResourceContentProvider());
        _treeViewer.setLabelProvider(new WorkbenchLabelProvider());
        _treeViewer.setComparator(new ViewerComparator());
        _treeViewer.setUseHashlookup(true);
        _treeViewer.addSelectionChangedListener(event -> {
            Object o = ((IStructuredSelection)event.getSelection()).getFirstElement();
            _selected = o instanceof IResource ? (IResource)o : null;
            if (_containerNameField != null && _selected != null) {
                // Modify notifies the listener
                _containerNameField.setText(_selected.getFullPath().makeRelative().toString());
            } else {
                notifyListener();
            }
        });
        _treeViewer.addDoubleClickListener(event -> {
            Object o = ((IStructuredSelection)event.getSelection()).getFirstElement();
            _treeViewer.setExpandedState(o, !_treeViewer.getExpandedState(o));
        });
    }

    private void notifyListener() {
        if (_listener != null) {
            Event e = new Event();
            e.type = SWT.Selection;
            e.widget = this;
            _listener.handleEvent(e);
        }
    }

    /**
     * The typed path (with allowNewContainerName), else the full path of the selected resource;
     * null when there is none.
     */
    public IPath getContainerFullPath() {
        if (_containerNameField != null) {
            String name = _containerNameField.getText().trim();
            return name.isEmpty() ? null : new Path(name).makeAbsolute();
        }
        return _selected == null ? null : _selected.getFullPath();
    }

    public TreeViewer getTreeViewer() {
        return _treeViewer;
    }

    /**
     * Shows a container path, which need not exist, in the name field.
     */
    public void setContainerName(String name) {
        if (_containerNameField != null) {
            _containerNameField.setText(name);
        }
    }

    /**
     * The container whose members form the tree.
     */
    public void setInitialContainer(IContainer container) {
        _treeViewer.setInput(container);
    }

    /**
     * Selects the resource in the tree and opens its parents.
     */
    public void setSelectedContainer(IResource resource) {
        List<Object> parents = new ArrayList<>();
        for (IContainer c = resource.getParent(); c != null && c.getType() != IResource.ROOT; c = c.getParent()) {
            parents.add(0, c);
        }
        _treeViewer.setExpandedElements(parents.toArray());
        _treeViewer.setSelection(new StructuredSelection(resource), true);
    }

    /**
     * The members of a container: its folders and files; the projects of the workspace root
     * (without closed ones unless showClosedProjects).
     */
    private class ResourceContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof IContainer && ((IContainer)element).isAccessible()) {
                try {
                    List<IResource> children = new ArrayList<>();
                    for (IResource r : ((IContainer)element).members()) {
                        if (r.getType() != IResource.PROJECT || _showClosedProjects || ((IProject)r).isOpen()) {
                            children.add(r);
                        }
                    }
                    return children.toArray();
                } catch (CoreException e) {
                    // not readable: shown empty
                }
            }
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof IResource ? ((IResource)element).getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return getChildren(element).length > 0;
        }
    }
}
