package com.valtano.gui;

import com.valtano.base.BaseNode;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree selection dialog over base nodes. A root with no parent is put under a temporary holder
 * while the dialog is open, because the tree never shows its input element.
 */
public class NodeSelectDialog extends ElementTreeSelectionDialog
{
    private final static Logger            _log         = LoggerFactory
                                                                .getLogger(NodeSelectDialog.class);

    protected int                          _options;

    public static final int                ALLOW_CLEAR           = 32;

    public static final int                INITIALLY_SELECT_ROOT = 64;

    /**
     * Kept above the standard dialog button ids so it does not clash with them.
     */
    public static final int                CLEAR_ID              = 1025;

    protected BaseNode                     _holder;

    protected BaseNode                     _input;

    protected BaseNode                     _excludeNode;

    protected boolean                      _allowWrites;

    // One provider shared by all instances
    protected static LabelAndContentProviderImpl _lcpImpl = new LabelAndContentProviderImpl();

    // ////////////////////////////////////////////////////
    //
    // Constructors
    //
    // ////////////////////////////////////////////////////

    /** Options is based on ALLOW_CLEAR, INITIALLY_SELECT_ROOT */
    public NodeSelectDialog(BaseNode rootNode, String title, int options)
    {
        // Title and message are set only after setInput has run in the delegated constructor.
        this(rootNode, options);
        this.setTitle(title);
        this.setMessage(title);
    }

    public NodeSelectDialog(BaseNode rootNode)
    {
        this(rootNode, 0);
    }

    public NodeSelectDialog(BaseNode rootNode, int options)
    {
        // The shell comes from the root node's editor, so the editor has to be a GuiAppEditor.
        super(((GuiAppEditor) rootNode.getEditor()).getShell(), _lcpImpl,
                _lcpImpl);
        _options = options;
        setInput(rootNode);

        this.addFilter(new ViewerFilter()
        {

            @Override
            public boolean select(Viewer viewer, Object parentElement,
                    Object element)
            {
                // Don't show this node at all
                if (_excludeNode != null && element == _excludeNode)
                {
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * The JFace dialog puts the root node label over top of the tree label in
     * the main body of the dialog, so we create a fake root node which gets
     * removed in the "open" method.
     */
    @Override
    public void setInput(Object input)
    {
        _input = (BaseNode) input;

        // The superclass gets the holder when one is made, so the real root still shows up as a
        // visible element.
        BaseNode superInput = _input;
        // If there is no parent node, wrap it in our holder
        if (!_input.getBaseTypeNode().isInvisible()
                && _input.getParentBaseNode() == null)
        {
            _holder = _input.getBaseTypeNode().createBaseNode();
            _holder.insert(_input, 0);
            superInput = _holder;
            // If we don't unset this, then we can't add it to another node
            // later
            // BUGBUG (MED) This means that the node never gets put back
            // correctly if the user hits cancel, this is part of the problem
            // of a pseudo root showing up in things that are not root.
            _input.setParent(null);
        }

        // Initial selection uses the real input, never the holder.
        if ((_options & INITIALLY_SELECT_ROOT) != 0)
        {
            setInitialSelection(_input);
        }

        super.setInput(superInput);
    }

    public void setFilterReposType(String filterReposType, boolean dirOnly)
    {
        // Uses the current setting of allowWrites, so setAllowWrites has to come first.
        addFilter(GuiUtils.getReposObjectFilter(_input.getRuntime(),
                filterReposType, dirOnly, this.isAllowWrites()));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        if ((_options & ALLOW_CLEAR) != 0)
        {
            createButton(parent, CLEAR_ID, Messages.NodeSelectDialog_Clear,
                    false);
        }
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (CLEAR_ID == buttonId)
        {
            // Clear leaves the dialog open, and the empty list tells the caller to clear, which is
            // not the same as a null result from cancel.
            getTreeViewer().setSelection(new StructuredSelection(), true);
            // Now return an empty (non-null) selection
            setResult(new ArrayList());
        }
        else
        {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    public int open()
    {
        int result = super.open();
        if (_holder != null)
        {
            // The input was inserted at index 0 of the holder, so child 0 is the real root, and
            // its parent is cleared again.
            _holder.getChildAt(0).setParent(null);
        }
        // Cleared so that a later open() does not detach the node a second time.
        _holder = null;
        return result;
    }

    public BaseNode getExcludeNode()
    {
        return _excludeNode;
    }

    public void setExcludeNode(BaseNode excludeNode)
    {
        this._excludeNode = excludeNode;
    }

    public boolean isAllowWrites()
    {
        return _allowWrites;
    }

    public void setAllowWrites(boolean allowWrites)
    {
        this._allowWrites = allowWrites;
    }
}
