/*
 * Works out what the user has selected in an editor part and lets each node type's GUI handler set
 * up its actions for that selection. Handlers are called at three levels. All get globalInit when
 * this object is built and partInit for each part. Only the handler of the one resolved type gets
 * nodeInit on each setupActions. setupActions first clears the shared current* fields, then fills
 * the selection, nodes, file and tree, then picks a node type. Handlers read those fields back
 * through the getters, so they are valid only until the next setupActions or reset.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.SelectedNodeAndTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonNavigator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible on setting up the actions available in the editor.
 *
 * The type GUI handlers (BaseTypeNodeGuiHandler) are initialized globally, per
 * part and per selected node. To this end this class maintains a number of
 * "current" items describing the current selection.
 */
public class AppPartActions {
    static private final Logger _log = LoggerFactory
            .getLogger(AppPartActions.class);

    // ONLY for testing - if set, prints out the stack each time
    // actions are setup.
    static public boolean _testShowSetupActions;

    static public void resetTest() {
        _testShowSetupActions = false;
    }

    protected GuiAppEditor _editor;

    protected BaseNode _currentNode;

    protected List<BaseNode> _currentNodes = new ArrayList<BaseNode>();

    protected GuiTree _currentTree;

    protected boolean _currentMultiSelect;

    protected IWorkbenchPart _currentPart;

    protected IFile _currentFile;

    /**
     * After a reset this is -1, meaning no paste sibling index has been set.
     */
    protected int _currentPasteSiblingIndex;

    // When this is set, it should be used as the parent of a paste
    // operation rather than whatever is in _currentNode.
    protected BaseNode _currentPasteParentNode;

    // The selection of the current part, or the explicitly given selection
    protected IStructuredSelection _currentSelection;

    /**
     * Create the part actions for the given editor.
     *
     * @param editor
     *            the editor whose runtime provides the node types.
     */
    public AppPartActions(GuiAppEditor editor) {
        // Without a runtime no handler gets globalInit. The other methods here reach the runtime
        // through _editor.getRuntime().
        _editor = editor;

        if (_editor.getRuntime() == null) {
            // No runtime, nothing to initialize
            return;
        }

        // Allow all types to initialize their globals
        Iterator types = _editor.getRuntime().getNodeTypeManager()
                .getAllTypeGuiClasses();
        while (types.hasNext()) {
            BaseTypeNode type = (BaseTypeNode) types.next();
            BaseTypeNodeGuiHandler guiHandler = (BaseTypeNodeGuiHandler) type
                    .getGuiHandler();
            // Each handler gets this object, so it can later read the current selection through
            // the getters.
            guiHandler.globalInit(this);
        }
    }

    /**
     * Set the current window if not standalone and let all types initialize
     * their part specific actions.
     * 
     * @param part
     * @param actionBars
     */
    public void initPartActions(IWorkbenchPart part, IActionBars actionBars) {
        if (!_editor.isStandalone()) {
            // Only outside standalone mode does the editor take its window from the part's site.
            _editor.setWindow(part.getSite().getWorkbenchWindow());
        }

        // Create any actions specific for the part
        Iterator types = _editor.getRuntime().getNodeTypeManager()
                .getAllTypeGuiClasses();
        while (types.hasNext()) {
            BaseTypeNode type = (BaseTypeNode) types.next();
            BaseTypeNodeGuiHandler guiHandler = (BaseTypeNodeGuiHandler) type
                    .getGuiHandler();
            guiHandler.partInit(this, part, actionBars);
        }

    }

    /**
     * Resets the current items and closes all node types.
     */
    public void dispose() {

        resetCurrentStuff();

        Iterator types = _editor.getRuntime().getNodeTypeManager()
                .getAllTypeGuiClasses();
        while (types.hasNext()) {
            BaseTypeNode type = (BaseTypeNode) types.next();
            // Every type is closed. After that _editor is null, so any method that reaches the
            // editor fails, and dispose must be the last call.
            type.close();
        }

        _editor = null;
    }

    /**
     * Reset all the current values set up by the last action setup.
     */
    public void resetCurrentStuff() {
        _currentFile = null;
        _currentNode = null;
        // The list is cleared in place rather than replaced, so a list from getCurrentNodes is
        // emptied too.
        _currentNodes.clear();
        _currentTree = null;
        _currentPart = null;
        _currentPasteSiblingIndex = -1;
        _currentPasteParentNode = null;
        _currentSelection = null;
        _currentMultiSelect = false;
    }

    public IWorkbenchPart getCurrentPart() {
        return _currentPart;
    }

    public BaseNode getCurrentNode() {
        return _currentNode;
    }

    /**
     * The live list is returned, so it changes with each setup.
     */
    public List getCurrentNodes() {
        return _currentNodes;
    }

    public IFile getCurrentFile() {
        return _currentFile;
    }

    public IStructuredSelection getCurrentSelection() {
        return _currentSelection;
    }

    public BaseNode getCurrentPasteParentNode() {
        return _currentPasteParentNode;
    }

    public void setCurrentPasteParentNode(BaseNode node) {
        _currentPasteParentNode = node;
    }

    public GuiTree getCurrentTree() {
        return _currentTree;
    }

    public int getCurrentPasteSiblingIndex() {
        return _currentPasteSiblingIndex;
    }

    public void setCurrentPasteSiblingIndex(int index) {
        _currentPasteSiblingIndex = index;
    }

    public boolean isCurrentMultiSelect() {
        return _currentMultiSelect;
    }

    public void setupActions() {
        // _currentPart is read as the argument before the full overload resets it, so the last
        // part is reused. After a reset or dispose it is null, and setup then stops early.
        setupActions(_currentPart);
    }

    public void setupActions(IWorkbenchPart part) {
        setupActions(part, null);
    }

    public void setupActions(IWorkbenchPart part,
            IStructuredSelection sel) {

        setupActions(part, sel, null);
    }

    /**
     * Determines the current selection, nodes, file and tree for the part and
     * lets the GUI handler of the selected type set up its actions.
     *
     * The part is either a SelectedNodeAndTree, or a workbench part whose
     * selection provider gives the selection.
     *
     * @param part
     *            the part to setup the actions for.
     */
    public void setupActions(IWorkbenchPart part,
            IStructuredSelection selection,
            BaseTypeNode targetTypeNode) {

        // Clearing first means no node, file or tree from an earlier selection survives. On an
        // early return the fields stay cleared, except that _currentPart is set.
        resetCurrentStuff();

        if (_testShowSetupActions) {
            System.out.println("Setup actions: " + part);
            new Exception().printStackTrace(System.out);
        }

        _currentPart = part;
        _currentSelection = null;

        if (_currentPart instanceof SelectedNodeAndTree) {
            SelectedNodeAndTree sn = (SelectedNodeAndTree) _currentPart;
            _currentTree = (GuiTree) sn.getSelectedTree();

            // The selection is read in the display thread, and the code below reads
            // _currentSelection after this call returns.
            _editor.displaySyncExec(new Runnable() {
                @Override
                public void run() {
                    // Begin code which MUST be run in the display thread
                    BaseNode node = sn.getSelectedNode();
                    if (_currentTree != null) {
                        // The tree gets precedence if it has a selection
                        _currentSelection = _currentTree
                                .getSelection();
                        if (_currentSelection == null
                                || _currentSelection.isEmpty()) {
                            if (node != null) {
                                _currentSelection = new StructuredSelection(
                                        node);
                            } else if (_currentSelection == null) {
                                _currentSelection = new StructuredSelection();
                            }
                        }
                    } else {
                        if (node == null) {
                            _currentSelection = new StructuredSelection();
                        } else {
                            _currentSelection = new StructuredSelection(node);
                        }
                    }

                    // End code which MUST be run in the display thread
                }
            });
        } else {
            // We are in the normal case where the part is a workbench part
            if (_currentPart == null || _currentPart.getSite() == null) {
                // Nothing to set up without a part and its site
                return;
            }

            // Only common navigators can supply a tree, found through the navigator info
            // registered under the part's site id.
            if (_currentPart instanceof CommonNavigator) {
                // Try to get the tree if it is there
                NavigatorInfo ni = _editor.getNavigatorInfo(_currentPart
                        .getSite().getId());
                if (ni != null) {
                    _currentTree = (GuiTree) ni._navTreeAdaptor;
                }
            }

            ISelectionProvider sp = _currentPart.getSite()
                    .getSelectionProvider();
            if (sp == null) {
                return;
            }
            // The cast requires the provider to return a structured selection.
            _currentSelection = (IStructuredSelection) sp.getSelection();
        }

        // An explicit selection replaces the part's selection
        if (selection != null) {
            _currentSelection = selection;
        }

        if (_testShowSetupActions) {
            System.out.println("Current selection: " + _currentSelection);
        }

        // For example, a selection of a file F, a string and a node N gives _currentNodes = [main
        // node of F, if found, then N]. The string is dropped, _currentNode is the first entry,
        // and _currentFile stays null.
        if (_currentSelection.size() > 1) {
            _currentMultiSelect = true;
            // Put all the base node objects into _currentNodes and
            // _currentNode will get the first one
            Iterator it = _currentSelection.iterator();
            while (it.hasNext()) {
                BaseNode node = getBaseNode(it.next());
                if (node != null) {
                    _currentNodes.add(node);
                }
            }
            if (_currentNodes.size() > 0) {
                _currentNode = _currentNodes.get(0);
            }
        } else {
            // An empty selection has no first element, and getBaseNode(null) gives null, so
            // _currentNode ends up null.
            Object obj = _currentSelection.getFirstElement();
            if (obj instanceof IFile) {
                _currentFile = (IFile) obj;
            }

            _currentNode = getBaseNode(obj);
        }

        // Use the type passed in if there is one.
        BaseTypeNode typeNode = targetTypeNode;

        // The type is chosen in order: the explicit argument, then the live node's own type, then
        // the file's resource type, then the tree's popup type. When the type is passed in, this
        // block is skipped and _currentNodes is not topped up.
        if (typeNode == null) {
            if (_currentNode == null || _currentNode.isDeleted()) {
                // No usable node: take the type from the file, or else
                // from the tree
                if (_currentFile != null) {
                    typeNode = _editor.getRuntime().getResourceType(
                            _currentFile);
                    // Only types that ask for it load the file's main node on selection. Otherwise
                    // _currentNode stays as it was.
                    if (typeNode != null && typeNode.isLoadNodeOnSelection()) {
                        _currentNode = _editor.getRuntime().findMainNode(
                                _currentFile,
                                null,
                                4);
                    }
                } else {
                    if (_currentTree != null) {
                        typeNode = _currentTree.getTreePopupType();
                    }
                }
            } else {
                // A node in a project makes that project the runtime's current project as a side
                // effect of selection.
                if (_currentNode.getProjectNode() != null) {
                    _editor.getRuntime().setCurrentProject(
                            _currentNode.getProjectNode());
                }
                typeNode = _currentNode.getBaseTypeNode();
                // The file is taken from the node's resource and replaces any file taken from the
                // selection.
                _currentFile = _currentNode.getResource();
            }

            // A single-selected node is added here so that _currentNodes always holds it. The
            // contains check avoids adding the first multi-selected node twice.
            if (_currentNode != null
                    && !_currentNodes.contains(_currentNode)) {
                _currentNodes.add(_currentNode);
            }
        }

        // With no type, or below with no GUI handler, no handler gets nodeInit, and the current
        // fields stay as resolved.
        if (typeNode == null) {
            return;
        }


        if (_log.isDebugEnabled()) {
            _log.debug("setupActions: node: " + _currentNodes + " tree: "
                    + _currentTree);
        }

        BaseTypeNodeGuiHandler guiHandler = (BaseTypeNodeGuiHandler) typeNode
                .getGuiHandler();
        if (guiHandler == null) {
            return;
        }
        // Only the chosen type's handler is told about the node. Everything else it needs comes
        // from this object's getters.
        guiHandler.nodeInit(this, _currentNode, _currentTree,
                _currentMultiSelect);

    }

    /**
     * Files map to their main node through the runtime, nodes map to themselves, and anything
     * else, including null, maps to null, so callers must handle null.
     */
    protected BaseNode getBaseNode(Object obj) {
        if (obj instanceof IFile) {
            return _editor.getRuntime().findMainNode(
                    (IFile) obj,
                    null,
                    12);
        }
        if (obj instanceof BaseNode) {
            return (BaseNode) obj;
        }

        return null;
    }
}
