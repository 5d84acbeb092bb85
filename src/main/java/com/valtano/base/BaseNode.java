package com.valtano.base;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * A node of a main node's tree. Deleted nodes stay among their parent's children until the main
 * node is saved: the "all" accessors include them, the others do not. The "ui" methods are the
 * user's actions on the node; every change they make is an undoable TreeAction.
 */
public interface BaseNode {
    // Structure

    BaseTypeNode getBaseTypeNode();

    BaseNode getParentBaseNode();

    void setParent(BaseNode parent);

    BaseMainNode getMainNode();

    boolean isRoot();

    boolean isAncestorOf(BaseNode node);

    /** Adds the child at the index (-1: at the end) without telling anyone; for holders and dialogs. */
    void insert(BaseNode child, int index);

    int getChildCount();

    BaseNode getChildAt(int index);

    Object[] childrenArray();

    Iterator childrenNoExpandCheck();

    int getAllChildCount();

    BaseNode getAllChildAt(int index);

    Object[] allChildrenArray();

    Iterator allChildrenNoExpandCheck();

    /** The child's index among all the children, -1 if it is not one. */
    int getIndex(BaseNode child);

    boolean isDeleted();

    boolean isRetainDeletedNodes();

    boolean isVisible();

    BaseNode getVisibleParent();

    TreePath getTreePathToRoot();

    TreePath getVisibleTreePathToRoot();

    /** Changes each time the node changes. */
    int getIncarnation();

    Object cloneNode(int options);

    // Properties

    String getName();

    /** Sets the name of a new node; an empty name or one a sibling has is refused. */
    void setName(String name) throws InvalidNameException;

    String getDescription();

    void checkForDuplicateName(BaseNode child) throws DuplicateNameException;

    String getIdentifyingPath();

    String pathDisplayString();

    String typeAndNameDisplayString();

    String treeDisplayString();

    String getHelpId();

    // Where it lives

    IFile getResource();

    IProject getProjectNode();

    AppRuntime getRuntime();

    AppEditor getEditor();

    BaseForm getForm();

    BaseNode getPropertiesNode();

    // Trees that show it

    void addListener(ITreeInternal tree);

    void removeListener(ITreeInternal tree);

    /** The trees that listen to the node. */
    Object getListener();

    /** The tree that shows the node, or null. */
    IBaseTree getTree();

    // Editing

    boolean canDelete();

    boolean isAllowOpen();

    boolean isPasteAllowed(IBaseTree tree, List<BaseNode> sourceNodes, int transferAction);

    BaseTypeNode getNodeTypeAfterPaste(IBaseTree tree, BaseNode targetNode);

    BaseNode getStartMoveCopyNode(BaseNode parent);

    void doPaste(IBaseTree tree, BaseNode sourceNode, int transferAction, int position, Object data,
            TreeActionComposite cAction) throws PasteException;

    BaseNode doPasteParent(IBaseTree tree, BaseNode sourceNode, int transferAction,
            TreeActionComposite cAction) throws PasteException;

    void doSelectionCopy(IBaseTree tree, List nodes);

    void doSelectionCut(IBaseTree tree, List nodes);

    void doSelectionDelete(IBaseTree tree, List nodes, boolean deleteSelected);

    void doUnDelete();

    /** Removes a node that was never finished (an unnamed new node), with no undo. */
    void nodeDelete();

    // User actions

    void uiDrop(IBaseTree tree, BaseNode sourceNode, int transferAction, int position, boolean newRoot)
            throws PasteException;

    void uiExpand(IBaseTree tree, int level);

    void uiOpen();

    void uiPaste(IBaseTree tree);

    void uiPaste(IBaseTree tree, int index);

    void uiPasteParent(IBaseTree tree);

    void uiProperties();

    void uiProperties(IBaseTree tree);

    void uiProperties(TreeActionComposite cAction);

    void uiSelect(IBaseTree tree);

    void uiValidate(int options);

    void uiHelp(IBaseTree tree);
}
