package com.valtano.base;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;

import com.valtano.util.Util;

/**
 * A type of node: its names, icons and what its nodes allow. A main node type has a repository
 * type, the name of the top-level project folder that holds its files (e.g. "maps" for
 * /proj/maps/a.xml). The GUI side of a type is its GuiHandler, made from the handler class that the
 * application sets.
 */
public class BaseTypeNode {
    /** Flags of a type */
    public static final int MAIN_NODE = 0x1;
    public static final int ALLOW_OPEN = 0x2;
    public static final int ALLOW_PROPERTIES = 0x4;
    public static final int ALLOW_VALIDATE = 0x8;
    public static final int ALLOW_COPY = 0x10;
    public static final int ALLOW_CUT = 0x20;
    public static final int ALLOW_PASTE = 0x40;
    public static final int ALLOW_DELETE = 0x80;
    public static final int NEW_WIZARD = 0x100;
    public static final int ON_TOOLBAR = 0x200;
    public static final int ALWAYS_HAS_CHILDREN = 0x400;
    public static final int LOAD_NODE_ON_SELECTION = 0x800;

    /** The extension of main node files */
    public static final String FILE_EXTENSION = "xml";

    /** The capability category of the node types */
    public static final int CATEGORY = 0;

    protected final AppRuntime _runtime;
    protected final String _name;
    protected final String _shortName;
    protected final String _repositoryType;
    protected final Class<? extends BaseNodeImpl> _nodeClass;
    protected final int _flags;
    protected final int _iconNumber;
    protected final int _newIconNumber;
    protected final List<BaseTypeNode> _createSubordinateTypes = new ArrayList<>();

    // The new wizard's class, by name: it is GUI code
    protected String _newWizardExecutorName;
    protected Class _newWizardExecutor;

    protected Class _guiHandlerClass;
    protected BaseGuiHandler _guiHandler;

    // New nodes whose names are being typed in a tree
    protected final Set<BaseNode> _creating = new HashSet<>();

    public BaseTypeNode(AppRuntime runtime, String name, String shortName, String repositoryType,
            Class<? extends BaseNodeImpl> nodeClass, int flags, int iconNumber, int newIconNumber) {
        _runtime = runtime;
        _name = name;
        _shortName = shortName;
        _repositoryType = repositoryType;
        _nodeClass = nodeClass;
        _flags = flags;
        _iconNumber = iconNumber;
        _newIconNumber = newIconNumber;
    }

    public String getName() {
        return _name;
    }

    public String getShortName() {
        return _shortName;
    }

    public String getRepositoryType() {
        return _repositoryType;
    }

    public int getIconNumber() {
        return _iconNumber;
    }

    public int getNewIconNumber() {
        return _newIconNumber;
    }

    public AppRuntime getRuntime() {
        return _runtime;
    }

    public AppEditor getEditor() {
        return _runtime == null ? null : _runtime.getEditor();
    }

    /** Whether the product gives the function (e.g. 2 create nodes, 4 modify) to this type. */
    public boolean hasCapability(int function) {
        return _runtime.hasCapability(CATEGORY, function);
    }

    public boolean isMainNode() {
        return (_flags & MAIN_NODE) != 0;
    }

    public boolean isAllowOpen() {
        return (_flags & ALLOW_OPEN) != 0;
    }

    public boolean isAllowProperties() {
        return (_flags & ALLOW_PROPERTIES) != 0;
    }

    public boolean isAllowValidate() {
        return (_flags & ALLOW_VALIDATE) != 0;
    }

    public boolean isAllowCopy() {
        return (_flags & ALLOW_COPY) != 0;
    }

    public boolean isAllowCut() {
        return (_flags & ALLOW_CUT) != 0;
    }

    public boolean isAllowPaste() {
        return (_flags & ALLOW_PASTE) != 0;
    }

    public boolean isAllowDelete() {
        return (_flags & ALLOW_DELETE) != 0;
    }

    public boolean isShouldCreateNewWizard() {
        return (_flags & NEW_WIZARD) != 0;
    }

    public boolean isOnToolbar() {
        return (_flags & ON_TOOLBAR) != 0;
    }

    /** A file of the type shows as expandable before it is read. */
    public boolean isAlwaysHasChildren() {
        return (_flags & ALWAYS_HAS_CHILDREN) != 0;
    }

    /** Selecting a file of the type reads its main node. */
    public boolean isLoadNodeOnSelection() {
        return (_flags & LOAD_NODE_ON_SELECTION) != 0;
    }

    /** Nodes of every type are shown. */
    public boolean isInvisible() {
        return false;
    }

    /** No node is shown as a folder. */
    public boolean isFolder() {
        return false;
    }

    /** A node's own label already starts with the type's name. */
    public boolean isTypeNameInProperties() {
        return false;
    }

    /** Children keep their own order. */
    public boolean needsSort(BaseNode parent) {
        return false;
    }

    public List<BaseTypeNode> getCreateSubordinateTypes() {
        return _createSubordinateTypes;
    }

    public void addCreateSubordinateType(BaseTypeNode type) {
        _createSubordinateTypes.add(type);
    }

    public String getNewWizardCommandId() {
        return BasePlugin.ID + ".new" + _name;
    }

    public void setNewWizardExecutor(String className) {
        _newWizardExecutorName = className;
    }

    /** The new wizard's class (it has a static runWizard()). */
    public Class getNewWizardExecutor() {
        if (_newWizardExecutor == null && _newWizardExecutorName != null) {
            try {
                _newWizardExecutor = Class.forName(_newWizardExecutorName, true, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                Util.impossible("No new wizard for " + _name, e);
            }
        }
        return _newWizardExecutor;
    }

    public void setGuiHandlerClass(Class handlerClass) {
        _guiHandlerClass = handlerClass;
        _guiHandler = null;
    }

    public Class getGuiHandlerClass() {
        return _guiHandlerClass;
    }

    /** The type's one GUI handler, made on first use by the handler class's (BaseTypeNode) constructor. */
    public BaseGuiHandler getGuiHandler() {
        if (_guiHandler == null && _guiHandlerClass != null) {
            try {
                _guiHandler = (BaseGuiHandler) _guiHandlerClass.getConstructor(BaseTypeNode.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                Util.impossible("Cannot make the GUI handler of " + _name, e);
            }
        }
        return _guiHandler;
    }

    /** Lets the GUI handler drop its command handlers. */
    public void close() {
        if (_guiHandler != null) {
            _guiHandler.close();
        }
    }

    /** A new form for the type's nodes. */
    public BaseForm getForm() {
        return createForm(_nodeClass);
    }

    /** A new form of the class that the editor has for the node class or its nearest superclass. */
    protected BaseForm createForm(Class nodeClass) {
        for (Class c = nodeClass; c != null; c = c.getSuperclass()) {
            Class formClass = getEditor().getFormClassForClass(c);
            if (formClass != null) {
                try {
                    return (BaseForm) formClass.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    Util.impossible("Cannot make the form " + formClass, e);
                }
            }
        }
        return null;
    }

    /** A new node of the type, with no name and no parent. */
    public BaseNode createBaseNode() {
        try {
            return _nodeClass.getConstructor(BaseTypeNode.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates a child of this type under the parent. In a tree of its own the user types the new
     * node's name in place (finishCreateNode / cancelCreateNode end it); elsewhere (the navigator)
     * the property sheet asks for it.
     */
    public void createChildNode(IBaseTree tree, BaseNode parent, Object data, int options) {
        BaseNodeImpl node = (BaseNodeImpl) createBaseNode();
        if (tree instanceof ITreeInternal && ((ITreeInternal) tree).getControl() != null) {
            ITreeInternal t = (ITreeInternal) tree;
            _creating.add(node);
            ((BaseNodeImpl) parent).addChild(node, -1);
            t.expandNode(parent);
            t.startNodeNameEditing(node);
        } else {
            nameInPropertySheet(parent, node);
        }
    }

    /** The new node is added (one undoable change) when the sheet is OK'd with a name. */
    protected void nameInPropertySheet(final BaseNode parent, final BaseNodeImpl node) {
        // The node knows its parent for the name checks, but is not among its children yet
        node.setParent(parent);
        final TreeActionComposite cAction = new TreeActionComposite(NLS.bind(Messages.TreeAction_New, _name),
                getEditor());
        getEditor().showPropertySheet(node, new PropertyResultListener() {
            @Override
            public void result(boolean ok) {
                if (!ok) {
                    return;
                }
                if (node.getName() == null) {
                    getEditor().showError(Messages.BaseNodeImpl_NameEmpty);
                    nameInPropertySheet(parent, node);
                    return;
                }
                // The sheet has recorded the composite with the name; the insert joins it
                TreeAction insert = BaseNodeImpl.insertAction(parent, node, -1);
                insert.doAction(false);
                cAction.add(insert);
            }
        }, cAction);
    }

    /** The user has named the new node: its creation becomes an undoable change. */
    public void finishCreateNode(BaseNode node) {
        if (!_creating.remove(node)) {
            return;
        }
        BaseNode parent = node.getParentBaseNode();
        TreeAction insert = BaseNodeImpl.insertAction(parent, node, parent.getIndex(node));
        insert._done = true;
        insert.doAction();
    }

    /** The user gave up naming the new node: it goes away. */
    public void cancelCreateNode(BaseNode node) {
        _creating.remove(node);
        node.nodeDelete();
    }

    /** The file's name without its extension: a.xml gives a. */
    public static String getNameSansExtension(IFile file) {
        return removeExtensionStatic(file.getName());
    }

    /** The path without the extension of its last segment: /proj/maps/a.xml gives /proj/maps/a. */
    public static String removeExtensionStatic(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    @Override
    public String toString() {
        return _name;
    }
}
