package com.valtano.base;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A node of a main node's tree: a name, a description, a reference to another main node file, and
 * its children in order. A deleted node keeps its place among its parent's children until the main
 * node is saved (it is not written). The trees that show the node listen to it and are told about
 * every change.
 */
public class BaseNodeImpl implements BaseNode, HasChildrenToShow, IAdaptable, Cloneable {
    /** cloneNode option: copy the children too */
    public static final int CLONE_CHILDREN = 1;

    /** Transfer action bits: move (cut, drag), copy, and paste as the parent */
    public static final int MOVE = 1;
    public static final int COPY = 2;
    public static final int AS_PARENT = 4;

    protected final BaseTypeNode _type;
    protected String _name;
    protected String _description;
    // The workspace full path of the main node file this node refers to
    protected String _ref;
    protected BaseNode _parent;
    protected List<BaseNode> _children = new ArrayList<>();
    protected List<ITreeInternal> _listeners = new ArrayList<>();
    protected boolean _deleted;
    protected int _incarnation;
    // The forms that show the node's properties
    protected PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    public BaseNodeImpl(BaseTypeNode type) {
        _type = type;
    }

    ///////////////////////////////////////////////
    // Structure
    ///////////////////////////////////////////////

    @Override
    public BaseTypeNode getBaseTypeNode() {
        return _type;
    }

    @Override
    public BaseNode getParentBaseNode() {
        return _parent;
    }

    @Override
    public void setParent(BaseNode parent) {
        _parent = parent;
    }

    @Override
    public BaseMainNode getMainNode() {
        for (BaseNode node = this; node != null; node = node.getParentBaseNode()) {
            if (node instanceof BaseMainNode) {
                return (BaseMainNode) node;
            }
        }
        return null;
    }

    @Override
    public boolean isRoot() {
        return _parent == null;
    }

    @Override
    public boolean isAncestorOf(BaseNode node) {
        for (BaseNode p = node.getParentBaseNode(); p != null; p = p.getParentBaseNode()) {
            if (p == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void insert(BaseNode child, int index) {
        _children.add(index < 0 || index > _children.size() ? _children.size() : index, child);
        child.setParent(this);
    }

    /** Inserts the child and tells the trees; the child is then shown by the trees that show this. */
    protected void addChild(BaseNode child, int index) {
        insert(child, index);
        _incarnation++;
        for (ITreeInternal tree : _listeners) {
            ((BaseNodeImpl) child).addListenerDeep(tree);
        }
        for (ITreeInternal tree : listeners()) {
            tree.add(child, getIndex(child));
        }
    }

    /** Takes the child out of this node for good and tells the trees. */
    protected void removeChild(BaseNode child) {
        _children.remove(child);
        _incarnation++;
        for (ITreeInternal tree : listeners()) {
            tree.remove(this, child);
        }
        child.setParent(null);
    }

    /** The children not deleted */
    protected List<BaseNode> children() {
        List<BaseNode> children = new ArrayList<>();
        for (BaseNode child : _children) {
            if (!child.isDeleted()) {
                children.add(child);
            }
        }
        return children;
    }

    @Override
    public int getChildCount() {
        return children().size();
    }

    @Override
    public BaseNode getChildAt(int index) {
        return children().get(index);
    }

    @Override
    public Object[] childrenArray() {
        return children().toArray();
    }

    @Override
    public Iterator childrenNoExpandCheck() {
        return children().iterator();
    }

    @Override
    public int getAllChildCount() {
        return _children.size();
    }

    @Override
    public BaseNode getAllChildAt(int index) {
        return _children.get(index);
    }

    @Override
    public Object[] allChildrenArray() {
        return _children.toArray();
    }

    @Override
    public Iterator allChildrenNoExpandCheck() {
        return new ArrayList<>(_children).iterator();
    }

    @Override
    public int getIndex(BaseNode child) {
        return _children.indexOf(child);
    }

    @Override
    public boolean hasChildrenToShow() {
        return getChildCount() > 0;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    /** Marks the node deleted or not, and tells the trees that show its parent. */
    protected void setDeleted(boolean deleted) {
        _deleted = deleted;
        _incarnation++;
        if (_parent instanceof BaseNodeImpl) {
            for (ITreeInternal tree : ((BaseNodeImpl) _parent).listeners()) {
                if (deleted) {
                    tree.remove(_parent, this);
                } else {
                    tree.add(this, _parent.getIndex(this));
                }
            }
        }
    }

    /** Deleted nodes stay in their parent until it is saved. */
    @Override
    public boolean isRetainDeletedNodes() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return !_deleted && !_type.isInvisible();
    }

    @Override
    public BaseNode getVisibleParent() {
        BaseNode parent = _parent;
        while (parent != null && !parent.isVisible()) {
            parent = parent.getParentBaseNode();
        }
        return parent;
    }

    @Override
    public TreePath getTreePathToRoot() {
        return treePath(false);
    }

    @Override
    public TreePath getVisibleTreePathToRoot() {
        return treePath(true);
    }

    protected TreePath treePath(boolean visibleOnly) {
        List<Object> path = new ArrayList<>();
        for (BaseNode node = this; node != null; node = node.getParentBaseNode()) {
            if (!visibleOnly || node == this || node.isVisible()) {
                path.add(0, node);
            }
        }
        return new TreePath(path.toArray());
    }

    @Override
    public int getIncarnation() {
        return _incarnation;
    }

    /** A copy with no parent, no listeners and not deleted; CLONE_CHILDREN copies the live children. */
    @Override
    public Object cloneNode(int options) {
        BaseNodeImpl copy;
        try {
            copy = (BaseNodeImpl) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        copy._parent = null;
        copy._listeners = new ArrayList<>();
        copy._propertyChangeSupport = new PropertyChangeSupport(copy);
        copy._deleted = false;
        copy._incarnation = 0;
        copy._children = new ArrayList<>();
        if ((options & CLONE_CHILDREN) != 0) {
            for (BaseNode child : children()) {
                copy.insert((BaseNode) child.cloneNode(options), -1);
            }
        }
        return copy;
    }

    ///////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////

    @Override
    public String getName() {
        return _name;
    }

    /**
     * Sets the name; refuses an empty name and one that a sibling has. A new node has no name until
     * the user gives it one.
     */
    @Override
    public void setName(String name) throws InvalidNameException {
        if (name == null || name.trim().isEmpty()) {
            throw new InvalidNameException(Messages.BaseNodeImpl_NameEmpty, InvalidNameException.EMPTY);
        }
        if (_parent instanceof BaseNodeImpl && ((BaseNodeImpl) _parent).hasOtherChildNamed(name, this)) {
            throw new InvalidNameException(NLS.bind(Messages.BaseNodeImpl_NameDuplicate, name),
                    InvalidNameException.DUPLICATE);
        }
        restoreName(name);
    }

    /** Sets the name as it was, without the checks (undo, redo). */
    protected void restoreName(String name) {
        String old = _name;
        _name = name;
        propertyChanged("name", old, name);
    }

    @Override
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        String old = _description;
        _description = description;
        propertyChanged("description", old, description);
    }

    public String getRef() {
        return _ref;
    }

    /** Tells the trees and the forms that show the node. */
    protected void propertyChanged(String property, Object oldValue, Object newValue) {
        _incarnation++;
        for (ITreeInternal tree : listeners()) {
            tree.change(this);
        }
        _propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void checkForDuplicateName(BaseNode child) throws DuplicateNameException {
        if (hasOtherChildNamed(child.getName(), child)) {
            throw new DuplicateNameException(NLS.bind(Messages.BaseNodeImpl_NameDuplicate, child.getName()));
        }
    }

    protected boolean hasOtherChildNamed(String name, BaseNode except) {
        for (BaseNode child : _children) {
            if (child != except && !child.isDeleted() && name != null && name.equals(child.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The names from the main node down to this one, e.g. "a/x/y". */
    @Override
    public String getIdentifyingPath() {
        String name = getName() == null ? "" : getName();
        return _parent == null ? name : _parent.getIdentifyingPath() + "/" + name;
    }

    @Override
    public String pathDisplayString() {
        return getIdentifyingPath();
    }

    @Override
    public String typeAndNameDisplayString() {
        return _type.getName() + (getName() == null ? "" : " " + getName());
    }

    @Override
    public String treeDisplayString() {
        return getName();
    }

    /** The nodes have no help topics of their own. */
    @Override
    public String getHelpId() {
        return null;
    }

    @Override
    public String toString() {
        return typeAndNameDisplayString();
    }

    ///////////////////////////////////////////////
    // Where it lives
    ///////////////////////////////////////////////

    /** The main node's file. */
    @Override
    public IFile getResource() {
        BaseMainNode mainNode = getMainNode();
        return mainNode == null ? null : mainNode.getResource();
    }

    @Override
    public IProject getProjectNode() {
        IFile file = getResource();
        return file == null ? null : file.getProject();
    }

    @Override
    public AppRuntime getRuntime() {
        return _type.getRuntime();
    }

    @Override
    public AppEditor getEditor() {
        return _type.getEditor();
    }

    @Override
    public BaseForm getForm() {
        return _type.createForm(getClass());
    }

    @Override
    public BaseNode getPropertiesNode() {
        return this;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IWorkbenchAdapter.class && _type.getGuiHandler() != null) {
            return adapter.cast(_type.getGuiHandler().getWorkbenchAdapter());
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    ///////////////////////////////////////////////
    // Trees that show it
    ///////////////////////////////////////////////

    @Override
    public void addListener(ITreeInternal tree) {
        if (!_listeners.contains(tree)) {
            _listeners.add(tree);
        }
    }

    /** The tree stops listening to the node and to all below it, deleted ones too. */
    @Override
    public void removeListener(ITreeInternal tree) {
        _listeners.remove(tree);
        for (BaseNode child : _children) {
            child.removeListener(tree);
        }
    }

    protected void addListenerDeep(ITreeInternal tree) {
        addListener(tree);
        for (BaseNode child : _children) {
            ((BaseNodeImpl) child).addListenerDeep(tree);
        }
    }

    /** A copy of the listeners, so that a tree may stop listening while it is told. */
    protected List<ITreeInternal> listeners() {
        return new ArrayList<>(_listeners);
    }

    @Override
    public Object getListener() {
        return _listeners;
    }

    @Override
    public IBaseTree getTree() {
        return _listeners.isEmpty() ? null : _listeners.get(0);
    }

    ///////////////////////////////////////////////
    // Editing
    ///////////////////////////////////////////////

    @Override
    public boolean canDelete() {
        return !isRoot() && !_type.isMainNode();
    }

    @Override
    public boolean isAllowOpen() {
        return _type.isAllowOpen();
    }

    /** True when the node's type has the modify capability and its project can be written. */
    protected boolean canModify() {
        IProject project = getProjectNode();
        return _type.hasCapability(4) && (project == null || !ResourceHelper.isReadOnly(project));
    }

    @Override
    public boolean isPasteAllowed(IBaseTree tree, List<BaseNode> sourceNodes, int transferAction) {
        if (sourceNodes == null || sourceNodes.isEmpty() || !canModify()) {
            return false;
        }
        for (BaseNode source : sourceNodes) {
            if (pasteProblem(tree, source, transferAction) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Why the source cannot be pasted under this node, or null when it can. With AS_PARENT the
     * source goes the other way: this node (from the clipboard) takes the source's place and the
     * source goes under it.
     */
    protected String pasteProblem(IBaseTree tree, BaseNode source, int transferAction) {
        if (source == null) {
            return "";
        }
        BaseTypeNode sourceType = source.getNodeTypeAfterPaste(tree, this);
        if (!_type.getCreateSubordinateTypes().contains(sourceType)) {
            return NLS.bind(Messages.BaseNodeImpl_NotAllowedUnder, new Object[] { sourceType.getName(),
                    _type.getName(), getName() });
        }
        if ((transferAction & AS_PARENT) != 0) {
            BaseNode place = source.getParentBaseNode();
            if (place == null || source.isDeleted() || this == source || isAncestorOf(source)
                    || !place.getBaseTypeNode().getCreateSubordinateTypes().contains(_type)) {
                return NLS.bind(Messages.BaseNodeImpl_CannotPasteParent, new Object[] { _type.getName(),
                        getName(), source.getName() });
            }
            return null;
        }
        if (_deleted || ((transferAction & MOVE) != 0 && !source.isDeleted()
                && (source == this || source.isAncestorOf(this)))) {
            return NLS.bind(Messages.BaseNodeImpl_NotAllowedUnder, new Object[] { sourceType.getName(),
                    _type.getName(), getName() });
        }
        return null;
    }

    @Override
    public BaseTypeNode getNodeTypeAfterPaste(IBaseTree tree, BaseNode targetNode) {
        return _type;
    }

    /** The node itself is what is moved or copied. */
    @Override
    public BaseNode getStartMoveCopyNode(BaseNode parent) {
        return this;
    }

    /**
     * Puts a copy of the source under this node at the position (-1: last); a move also deletes
     * the source unless it is deleted already (a cut deletes when it is done). A copy whose name a
     * child has already gets a number added.
     */
    @Override
    public void doPaste(IBaseTree tree, BaseNode sourceNode, int transferAction, int position, Object data,
            TreeActionComposite cAction) throws PasteException {
        String problem = pasteProblem(tree, sourceNode, transferAction);
        if (problem != null) {
            throw new PasteException(problem, true);
        }
        boolean move = (transferAction & MOVE) != 0 && !sourceNode.isDeleted();
        BaseNodeImpl copy = (BaseNodeImpl) sourceNode.cloneNode(CLONE_CHILDREN);
        copy._name = uniqueChildName(copy.getName(), move ? sourceNode : null);
        TreeActionComposite c = composite(cAction, move ? Messages.TreeAction_Move : Messages.TreeAction_Paste);
        try {
            if (move) {
                run(deleteAction(sourceNode, true), c);
            }
            run(insertAction(this, copy, position), c);
        } finally {
            finish(c, cAction);
        }
    }

    /** Puts a copy of the source in this node's place, with this node under it. */
    @Override
    public BaseNode doPasteParent(IBaseTree tree, BaseNode sourceNode, int transferAction,
            TreeActionComposite cAction) throws PasteException {
        BaseNodeImpl source = (BaseNodeImpl) sourceNode;
        String problem = source.pasteProblem(tree, this, transferAction | AS_PARENT);
        if (problem != null) {
            throw new PasteException(problem, true);
        }
        BaseNodeImpl parent = (BaseNodeImpl) _parent;
        BaseNodeImpl newParent = (BaseNodeImpl) source.cloneNode(CLONE_CHILDREN);
        newParent._name = parent.uniqueChildName(newParent.getName(), this);
        newParent.insert((BaseNode) cloneNode(CLONE_CHILDREN), -1);
        TreeActionComposite c = composite(cAction, Messages.TreeAction_Paste);
        try {
            if ((transferAction & MOVE) != 0 && !source.isDeleted()) {
                run(deleteAction(source, true), c);
            }
            int index = parent.getIndex(this);
            run(deleteAction(this, true), c);
            run(insertAction(parent, newParent, index), c);
        } finally {
            finish(c, cAction);
        }
        return newParent;
    }

    /** The name, or the name with the first number added that no child other than except has. */
    protected String uniqueChildName(String name, BaseNode except) {
        String unique = name;
        for (int i = 1; name != null && hasOtherChildNamed(unique, except); i++) {
            unique = name + "_" + i;
        }
        return unique;
    }

    @Override
    public void doSelectionCopy(IBaseTree tree, List nodes) {
        getEditor().doCopy(tree, nodes);
        // The nodes' text goes on the system clipboard too, for other programs
        StringBuilder text = new StringBuilder();
        for (Object node : nodes) {
            BaseMainNodeImpl.appendXml(text, (BaseNode) node, "");
        }
        getEditor().putTextOnClipboard(text.toString());
    }

    /** Deletes the nodes at once (one undoable Cut) and puts them on the clipboard to be moved. */
    @Override
    public void doSelectionCut(IBaseTree tree, List nodes) {
        List<BaseNode> cut = new ArrayList<>();
        TreeActionComposite c = composite(null, Messages.TreeAction_Cut);
        try {
            // A copy: the list may be the selection's, which each delete changes
            for (Object o : new ArrayList<Object>(nodes)) {
                BaseNode node = (BaseNode) o;
                if (node.canDelete() && !node.isDeleted()) {
                    cut.add(node);
                    run(deleteAction(node, true), c);
                }
            }
        } finally {
            finish(c, null);
        }
        if (!cut.isEmpty()) {
            getEditor().doCut(tree, cut.get(0), c, cut);
        }
    }

    /**
     * Deletes the nodes, or with deleteSelected false all their siblings but them ("delete all
     * but the selection").
     */
    @Override
    public void doSelectionDelete(IBaseTree tree, List nodes, boolean deleteSelected) {
        Set<BaseNode> toDelete = new LinkedHashSet<>();
        for (Object o : nodes) {
            BaseNode node = (BaseNode) o;
            if (deleteSelected) {
                toDelete.add(node);
            } else if (node.getParentBaseNode() != null) {
                for (Object sibling : node.getParentBaseNode().childrenArray()) {
                    if (!nodes.contains(sibling)) {
                        toDelete.add((BaseNode) sibling);
                    }
                }
            }
        }
        TreeActionComposite c = composite(null, Messages.TreeAction_Delete);
        try {
            for (BaseNode node : toDelete) {
                if (node.canDelete() && !node.isDeleted()) {
                    run(deleteAction(node, true), c);
                }
            }
        } finally {
            finish(c, null);
        }
    }

    @Override
    public void doUnDelete() {
        if (_deleted) {
            deleteAction(this, false).doAction();
        }
    }

    @Override
    public void nodeDelete() {
        if (_parent instanceof BaseNodeImpl) {
            ((BaseNodeImpl) _parent).removeChild(this);
        }
    }

    protected TreeAction deleteAction(BaseNode node, boolean delete) {
        TreeAction action = new TreeAction(delete ? Messages.TreeAction_Delete : Messages.TreeAction_Undelete,
                delete ? TreeAction.DELETE : TreeAction.UNDELETE, getEditor());
        action.setTargetNode(node);
        return action;
    }

    protected static TreeAction insertAction(BaseNode parent, BaseNode child, int index) {
        TreeAction action = new TreeAction(NLS.bind(Messages.TreeAction_New, child.getBaseTypeNode().getName()),
                TreeAction.INSERT, parent.getEditor());
        action.setTargetNode(parent);
        action.setNode(child, index);
        return action;
    }

    /** The caller's composite, or a new one that finish records. */
    protected TreeActionComposite composite(TreeActionComposite cAction, String label) {
        if (cAction != null) {
            return cAction;
        }
        getRuntime().startDeferredSaveMode(0);
        return new TreeActionComposite(label, getEditor());
    }

    /** Does the action now; it is recorded as part of the composite. */
    protected static void run(TreeActionCommon action, TreeActionComposite c) {
        action.doAction(false);
        c.add(action);
    }

    /**
     * Records a composite that composite() made (not the caller's) if it holds changes, and saves
     * once for all of them.
     */
    protected void finish(TreeActionComposite c, TreeActionComposite cAction) {
        if (cAction == null) {
            try {
                if (!c.getEdits().isEmpty()) {
                    c.doAction();
                }
            } finally {
                getRuntime().endDeferredSaveMode(null);
            }
        }
    }

    ///////////////////////////////////////////////
    // User actions
    ///////////////////////////////////////////////

    /** Drops (or pastes) the source on this node at the position, as one undoable change. */
    @Override
    public void uiDrop(IBaseTree tree, BaseNode sourceNode, int transferAction, int position, boolean newRoot)
            throws PasteException {
        if (newRoot) {
            // Nothing can be put above a main node
            throw new PasteException(NLS.bind(Messages.BaseNodeImpl_NotAllowedUnder, new Object[] {
                    sourceNode.getBaseTypeNode().getName(), _type.getName(), getName() }), false);
        }
        doPaste(tree, sourceNode, transferAction, position, null, null);
        if (tree != null) {
            tree.onPasteMaybeExpandNodeAndChildren(this);
        }
    }

    /** Makes the tree show the node's children: it listens to them from now on. */
    @Override
    public void uiExpand(IBaseTree tree, int level) {
        if (tree instanceof ITreeInternal) {
            addListenerDeep((ITreeInternal) tree);
        }
    }

    /** Opens the main node in its editor. */
    @Override
    public void uiOpen() {
        final BaseMainNode mainNode = getMainNode();
        if (mainNode == null || mainNode.getResource() == null) {
            return;
        }
        final IFile file = mainNode.getResource();
        getEditor().displaySyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    IDE.openEditor(page, file, BaseMainNodeImpl.EDITOR_ID, true);
                } catch (PartInitException e) {
                    getEditor().showError(NLS.bind(Messages.BaseNodeImpl_CannotOpen, file.getFullPath()), e);
                }
            }
        });
    }

    @Override
    public void uiPaste(IBaseTree tree) {
        uiPaste(tree, -1);
    }

    @Override
    public void uiPaste(IBaseTree tree, int index) {
        paste(tree, index, false);
    }

    @Override
    public void uiPasteParent(IBaseTree tree) {
        paste(tree, -1, true);
    }

    /** Pastes the clipboard's nodes (the editor reports those that cannot be pasted) as one change. */
    protected void paste(IBaseTree tree, int index, boolean asParent) {
        TreeActionComposite c = composite(null, Messages.TreeAction_Paste);
        try {
            getEditor().doPaste(tree, this, index, c, asParent);
        } finally {
            finish(c, null);
        }
    }

    @Override
    public void uiProperties() {
        uiProperties((IBaseTree) null);
    }

    /** Shows the property sheet once the current event is over. */
    @Override
    public void uiProperties(IBaseTree tree) {
        getEditor().asyncShowProperties(this, null);
    }

    /** Shows the property sheet, read only when the node cannot be changed. */
    @Override
    public void uiProperties(TreeActionComposite cAction) {
        if (canModify()) {
            getEditor().showPropertySheet(this, null, cAction);
        } else {
            getEditor().showPropertySheetReadOnly(this);
        }
    }

    @Override
    public void uiSelect(IBaseTree tree) {
        getRuntime().setCurrentProject(getProjectNode());
    }

    /** Checks the references of the node's main node file and shows what is wrong. */
    @Override
    public void uiValidate(int options) {
        IFile file = getMainNode() == null ? null : getMainNode().getResource();
        if (file == null) {
            return;
        }
        try {
            List<String> problems = getEditor().getDependencyManager().validate(file);
            if (problems.isEmpty()) {
                getEditor().showInfo(Messages.AppRuntimeImpl_Validation,
                        NLS.bind(Messages.BaseNodeImpl_ValidationOk, file.getFullPath()));
            } else {
                getEditor().showWarning(NLS.bind(Messages.BaseNodeImpl_ValidationProblems, file.getFullPath(),
                        String.join("\n", problems)));
            }
        } catch (CoreException e) {
            getEditor().showError(Messages.AppRuntimeImpl_ValidationFailed, e);
        }
    }

    @Override
    public void uiHelp(IBaseTree tree) {
        if (getHelpId() != null) {
            getEditor().showHelpContext(getHelpId());
        }
    }
}
