/*
 * Supplies children, labels, icons, fonts and colours for the application's resources in an
 * Eclipse Common Navigator, and replaces the standard resource content through the
 * pipelined-provider hooks. A file is turned into a model node on demand by loading its main node
 * under a wait cursor, and each loaded node, plus each node child, is registered with the
 * navigator's tree adaptor so model changes reach the view. The tree adaptor comes from the editor
 * registration in init, done synchronously in batch test mode and otherwise on a later UI run, so
 * early calls may find it null and skip that registration. Label styling comes from the file
 * type's GUI handler when the type is known, otherwise from the superclass.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.base.IBaseTree;
import com.valtano.base.PathUtils;
import com.valtano.base.ResourceHelper;
import com.valtano.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.IExtensionStateModel;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigatorContentProvider extends LabelAndContentProviderImpl implements IPipelinedTreeContentProvider
{
    private static final Logger  _log               = LoggerFactory.getLogger(NavigatorContentProvider.class);

    /**
     * When true and the style is normal, read-only resources get the read-only label form.
     */
    protected boolean            _showReadOnly      = true;

    /**
     * Listener added to loaded nodes; null until init's registration has run, and it stays null
     * when there is no editor.
     */
    protected GuiTree            _navTreeAdaptor;

    /**
     * One of the STYLE_ constants, fixed at construction and read only by getText.
     */
    protected int                _style;

    public final static int      STYLE_NORMAL       = 0;

    public final static int      STYLE_SHOW_PATH    = 1;

    public final static int      STYLE_SHOW_FULL_PATH = 2;

    protected IBaseTree          _navAdaptor;

    /**
     * When false, hasChildren reports every file as a leaf.
     */
    protected boolean            _allowChildrenOfFiles;

    /**
     * Kept for hasChildren's state-model and viewer-id checks; stays null when init found no
     * editor.
     */
    protected ICommonContentExtensionSite _site;

    public NavigatorContentProvider(int style)
    {
        _style = style;
        _allowChildrenOfFiles = true;
    }

    public NavigatorContentProvider()
    {
        this(STYLE_NORMAL);
    }

    @Override
    public void init(final ICommonContentExtensionSite aConfig)
    {
        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        if (editor == null)
        {
            return;
        }

        _site = aConfig;

        // In batch test mode the navigator is initialized synchronously
        if (Environment.isBatchTestMode())
        {
            NavigatorInfo ni = editor.initNavigator(aConfig.getService().getViewerId());
            if (ni != null)
            {
                _navTreeAdaptor = (GuiTree) ni._navTreeAdaptor;
            }
        }
        else
        {
            // Outside batch mode registration is posted to the UI thread, so _navTreeAdaptor is
            // filled in only after init returns.
            editor.displayAsyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    NavigatorInfo ni = editor.initNavigator(aConfig.getService().getViewerId());
                    if (ni != null)
                    {
                        _navTreeAdaptor = (GuiTree) ni._navTreeAdaptor;
                    }
                }
            });
        }

    }

    public void setAllowChildrenOfFiles(boolean allow)
    {
        _allowChildrenOfFiles = allow;
    }

    public void setTreeAdaptor(IBaseTree adaptor)
    {
        _navAdaptor = adaptor;
    }

    public void setShowReadOnly(boolean show)
    {
        _showReadOnly = show;

    }

    /**
     * Maps a navigator element to its model node: nodes pass through, a file loads its main node,
     * and other resources such as folders give null.
     */
    protected BaseNode findModelNode(Object element)
    {
        if (_log.isDebugEnabled())
        {
            _log.debug("findModelNode: " + element);
        }

        if (element instanceof BaseNode)
        {
            return (BaseNode) element;
        }

        if (!(element instanceof IResource))
        {
            // Anything that is neither a node nor a resource is reported as unexpected.
            Util.impossible("Unexpected object in CommonNavigator: " + element);
        }

        final IResource res = (IResource) element;

        if (res instanceof IFile)
        {
            final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();

            // _tempNode carries the result out of the Runnable, since an anonymous class cannot
            // assign a local; clearing it before and after keeps a stale node from leaking into a
            // later call.
            _tempNode = null;

            editor.showWaitCursorWhileProgress(new Runnable()
            {
                @Override
                public void run()
                {
                    _tempNode = editor.getRuntime().findMainNode((IFile) res, null,
                                                                            editor.getModalProgressMonitor(),
                                                                            256);
                }
            }, NLS.bind(Messages.NavigatorContentProvider_Reading, res.getName()),
                                               64);
            BaseNode node = _tempNode;
            _tempNode = null;

            // The node is registered with the tree adaptor so its changes refresh the view; if the
            // adaptor is not set yet, the node is still returned, without a listener.
            if (node != null && _navTreeAdaptor != null)
            {
                if (_log.isDebugEnabled())
                {
                    _log.debug("findModelNode: adding listener: " + _navTreeAdaptor);
                }
                node.addListener(_navTreeAdaptor);
            }
            return node;
        }
        return null;
    }

    /**
     * Substitutes the loaded model node for a file so that its children come from the model;
     * folders, for which findModelNode gives null, are passed through unchanged.
     */
    protected Object getNodeToUse(Object parentElement)
    {
        if (!(parentElement instanceof BaseNode))
        {
            BaseNode node = findModelNode(parentElement);

            if (node != null)
            {
                return node;
            }
        }
        return parentElement;
    }

    /**
     * Finds the GUI handler for a file from the type of the main node findMainNodeNoRestore
     * returns, or else from the resource type; unlike findModelNode it shows no wait cursor, and
     * non-files give null.
     */
    protected BaseTypeNodeGuiHandler getType(Object element)
    {
        if (element instanceof IFile)
        {
            final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
            if (editor == null)
            {
                return null;
            }

            BaseNode node = editor.getRuntime().findMainNodeNoRestore((IFile) element);
            BaseTypeNode type;

            if (node != null)
            {
                type = node.getBaseTypeNode();
            }
            else
            {
                type = editor.getRuntime().getResourceType((IResource) element);
            }

            if (type != null)
            {
                return (BaseTypeNodeGuiHandler) type.getGuiHandler();
            }
        }

        return null;
    }

    /**
     * Hand-off slot for findModelNode's Runnable; null outside that call.
     */
    private BaseNode _tempNode;

    @Override
    public Object[] getChildren(Object parentElement)
    {
        final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
        if (editor == null)
        {
            // Without an editor, the superclass children are returned unmapped and unfiltered.
            return super.getChildren(parentElement);
        }

        Object nodeToUse = getNodeToUse(parentElement);
        Object[] children = super.getChildren(nodeToUse);
        if (_navTreeAdaptor != null)
        {
            // Node children get the tree-adaptor listener, the same as nodes loaded in
            // findModelNode; other children are left alone.
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] instanceof BaseNode)
                {
                    ((BaseNode) children[i]).addListener(_navTreeAdaptor);
                }
            }
        }

        return filterTDMResources(children);
    }

    /**
     * Drops files whose names AppRuntimeImpl.isValidFileName rejects and keeps everything else,
     * including folders and nodes, in its original order.
     */
    protected Object[] filterTDMResources(Object[] objects)
    {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object obj : objects)
        {
            if (obj instanceof IFile && !AppRuntimeImpl.isValidFileName((IFile) obj))
            {
                continue;
            }
            result.add(obj);
        }
        return result.toArray();
    }

    @Override
    public Object getParent(Object element)
    {
        return super.getParent(element);
    }

    @Override
    public boolean hasChildren(Object element)
    {
        // Files are leaves unless children of files are allowed and the tree adaptor is set;
        // folders and nodes go to the superclass.
        if (element instanceof IFile)
        {
            if (_allowChildrenOfFiles && _navTreeAdaptor != null)
            {
                if (_site != null)
                {
                    // A true import/export property in the extension state model, or the
                    // review-dialog viewer id, makes every file a leaf so those views never expand
                    // files.
                    boolean isExport = false;

                    IExtensionStateModel stateModel = _site.getExtensionStateModel();

                    if (stateModel == null)
                    {
                        isExport = false;
                    }
                    else
                    {
                        isExport = stateModel.getBooleanProperty("org.talend.repository.ui.actions.importexport");
                    }

                    if (isExport || _site.getService().getViewerId().equals("org.talend.repository.nodeReviewDialog"))
                    {
                        return false;
                    }
                }

                final GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
                if (editor == null)
                {
                    return super.hasChildren(element);
                }

                // Expandability comes from the resource type alone, without loading the file: a
                // type with isAlwaysHasChildren shows an expand arrow, an unknown type does not.
                BaseTypeNode type = editor.getRuntime().getResourceType((IResource) element);
                if (type != null)
                {
                    return type.isAlwaysHasChildren();
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return super.hasChildren(element);
        }
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        // Root elements go through the same path as children, so top-level files are also filtered
        // and mapped to nodes.
        return this.getChildren(inputElement);
    }

    @Override
    public Image getImage(Object element)
    {
        // Nodes and folders have no handler here and fall back to the superclass icon.
        BaseTypeNodeGuiHandler type = getType(element);
        if (type != null)
        {
            return type.getIcon();
        }

        return super.getImage(element);
    }

    @Override
    public String getText(Object element)
    {
        String baseText = super.getText(element);

        // Display the full path without the extension
        if (_style == STYLE_SHOW_FULL_PATH && element instanceof IResource)
        {
            IResource res = (IResource) element;
            // For example a resource at /proj/dir/a.ext reads /proj/dir/a; this return skips
            // fixupText, so subclasses cannot adjust full-path labels.
            return BaseTypeNode.removeExtensionStatic(res.getFullPath().toPortableString());
        }

        // The read-only form applies only in the normal style and also returns before fixupText.
        if (_style == STYLE_NORMAL && _showReadOnly && element instanceof IResource && ResourceHelper.isReadOnly((IResource) element))
        {
            return NLS.bind(Messages.NavigatorContentProvider_ReadOnlyParen, baseText);
        }

        if (_style == STYLE_SHOW_PATH)
        {
            // For a resource at /proj/dir/x.ext, getPath adds /proj/dir, so the label becomes the
            // base text, a space, then /proj/dir.
            baseText += " " + getPath(element);
        }
        return fixupText(baseText, element);
    }

    /**
     * Allow subclasses to adjust the label
     */
    protected String fixupText(String text, Object element)
    {
        return text;
    }

    /**
     * Gives the location shown after a label: an existing resource's parent path, a not-exists
     * message for a missing one, or a node's identifying path minus its last component.
     */
    protected String getPath(Object element)
    {
        if (element instanceof IResource)
        {
            IResource resource = (IResource) element;

            if (!resource.exists())
            {
                return NLS.bind(Messages.NavigatorContentProvider_NoLongerExists, resource.getName());
            }

            IPath path = resource.getFullPath();
            path = path.removeLastSegments(1);
            return path.toPortableString();
        }
        else if (element instanceof BaseNode)
        {
            BaseNode node = (BaseNode) element;
            String path = node.getIdentifyingPath();

            // A single-component path yields an empty string; for example a count of 3 keeps the
            // first 2 components.
            int count = PathUtils.getPathComponentCount(path);
            if (count == 1)
            {
                path = "";
            }
            else
            {
                path = PathUtils.getFirstComponents(count - 1, path);
            }
            if (!node.getBaseTypeNode().isMainNode())
            {
                // For a node that is not a main node, its main node's full path is appended, after
                // a leading space even when the path was emptied above.
                path += " " + node.getMainNode().getFullIdentifyingPath();
            }
            return path;
        }
        // Any other element is reported as unexpected; null is returned if that call comes back.
        Util.impossible("Unknown thing: " + element);
        return null;
    }

    @Override
    public Font getFont(Object obj)
    {
        // Font and both colours use the same handler lookup as the icon, and the handler is passed
        // null each time.
        BaseTypeNodeGuiHandler type = getType(obj);
        if (type != null)
        {
            return type.getLabelFont(null);
        }

        return super.getFont(obj);
    }

    @Override
    public Color getForeground(Object element)
    {
        BaseTypeNodeGuiHandler type = getType(element);
        if (type != null)
        {
            return type.getLabelForegroundColor(null);
        }

        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element)
    {
        BaseTypeNodeGuiHandler type = getType(element);
        if (type != null)
        {
            return type.getLabelBackgroundColor(null);
        }

        return super.getBackground(element);
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
        return super.isLabelProperty(element, property);
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        _log.debug("inputChanged");
        super.inputChanged(viewer, oldInput, newInput);
    }

    /**
     * IPipelinedTreeContentProvider methods
     */

    public void getPipelinedChildren(Object aParent, Set theCurrentChildren)
    {
        // This content overrides the resource content: its children, filtered, replace theirs
        theCurrentChildren.clear();
        // getChildren may load a file's model under a wait cursor, so expanding a file here can
        // block until the file is read.
        theCurrentChildren.addAll(Arrays.asList(getChildren(aParent)));
    }

    /**
     * The other pipeline hooks leave sets, parents and modifications unchanged, and false from the
     * intercept methods reports that no update was altered.
     */
    public void getPipelinedElements(Object anInput, Set theCurrentElements)
    {
        // Root elements are computed exactly like children of the input, replacing the resource
        // content's set as well.
        getPipelinedChildren(anInput, theCurrentElements);
    }

    public Object getPipelinedParent(Object anObject, Object aSuggestedParent)
    {
        return aSuggestedParent;
    }

    public PipelinedShapeModification interceptAdd(PipelinedShapeModification anAddModification)
    {
        return anAddModification;
    }

    public boolean interceptRefresh(PipelinedViewerUpdate aRefreshSynchronization)
    {
        return false;
    }

    public PipelinedShapeModification interceptRemove(PipelinedShapeModification aRemoveModification)
    {
        return aRemoveModification;
    }

    public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization)
    {
        return false;
    }

    /**
     * No view state is kept across sessions; both memento hooks are empty.
     */
    public void restoreState(IMemento aMemento)
    {
    }

    public void saveState(IMemento aMemento)
    {
    }

}
