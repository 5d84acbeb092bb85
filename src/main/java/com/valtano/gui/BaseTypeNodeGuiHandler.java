/*
 * Supplies the workbench behaviour for one node type. It binds command handlers, decides which
 * edit commands are enabled for the selected node, fills the node's popup menu, and gives the tree
 * its icons and fonts. The static setup methods point every type at this class before any handler
 * exists, and each handler's constructor then binds its type's new-wizard command. globalInit and
 * partInit act only on the base class itself: they bind the shared paste, delete, expand and
 * properties commands and activate the edit handlers for a part. nodeInit must run for a selection
 * before the popup is built, because the popup adds command items only when nodeInit left them
 * enabled.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Environment;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeTypeManager;
import com.valtano.base.ParentIsMainNodeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.gui.eclipse.MainNodesSelectionDialog;
import com.valtano.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GUI support for a BaseTypeNode.
 */
public class BaseTypeNodeGuiHandler
    implements GuiHandler
{

    /**
     * Used only by nodeInit, to trace each selection change when debug logging is on.
     */
    private static final Logger _log = LoggerFactory.getLogger(BaseTypeNodeGuiHandler.class);

    /**
     * Overwrites the GUI handler class of every type the manager knows with this class. Any
     * type-specific handler class must therefore be set after this call, or it is replaced.
     */
    public static void setupAllTypes(NodeTypeManager ntm)
    {
        // The raw iterator is cast element by element, so the manager must yield only BaseTypeNode
        // instances; any other element raises ClassCastException.
        for (Iterator types = ntm.getAllTypes(); types.hasNext();) {
            BaseTypeNode type = (BaseTypeNode) types.next();
            type.setGuiHandlerClass(BaseTypeNodeGuiHandler.class);
        }
    }

    /**
     * Records, for each GUI handler class, the first type found using it in the manager's type-gui
     * map, then has the editor add its new wizards. A class already present keeps its earlier
     * type, so when several types share a class, the order of getAllTypes decides which one is
     * stored.
     */
    public static void setupAllTypesFinish(NodeTypeManager ntm)
    {
        for (Iterator types = ntm.getAllTypes(); types.hasNext();) {
            BaseTypeNode type = (BaseTypeNode) types.next();
            if (ntm.getTypeGuiClasses().get(type.getGuiHandlerClass()) == null) {
                ntm.getTypeGuiClasses().put(type.getGuiHandlerClass(), type);
            }
        }

        // Add the new wizards and get them in the menu
        ((GuiAppEditor) AppEditorHelper.getEditor()).addNewWizards();

    }

    /**
     * Ids of this plugin's own commands. Handlers for these are bound through setCommandHandler in
     * globalInit, so close can clear them.
     */
    public static final String ID_COMMAND_EXPANDALL = "com.valtano.gui.expandall";
    public static final String ID_COMMAND_PASTESIBLING = "com.valtano.gui.pastesibling";
    public static final String ID_COMMAND_PASTEPARENT = "com.valtano.gui.pasteparent";
    public static final String ID_COMMAND_DELETEUNDO = "com.valtano.gui.deleteundo";
    public static final String ID_COMMAND_DELETEEXCEPT = "com.valtano.gui.deleteexcept";
    public static final String ID_COMMAND_PROPERTIES = "com.valtano.gui.properties";

    /**
     * Ids of the workbench's standard edit commands. partInit activates handlers for these per
     * part through the part site's handler service, not through setCommandHandler.
     */
    public static final String ID_COMMAND_COPY = "org.eclipse.ui.edit.copy";
    public static final String ID_COMMAND_CUT = "org.eclipse.ui.edit.cut";
    public static final String ID_COMMAND_PASTE = "org.eclipse.ui.edit.paste";
    public static final String ID_COMMAND_DELETE = "org.eclipse.ui.edit.delete";

    /**
     * When a subclass sets this, getIcon and getRawIcon return it for every icon number instead of
     * asking the editor's icon manager.
     */
    protected Image _icon;
    /**
     * The menu being filled. It is set by initPopup or initPopupForTests and is read by every
     * initPopup step and by the two popupContains methods.
     */
    protected IMenuManager _popup;
    /**
     * True when the host menu already has the standard groups and items. This class then skips its
     * own expand, cut, copy, paste, New and Properties entries.
     */
    protected boolean _standardItemsPresent;
    protected BaseTypeNode _typeNode;
    /**
     * Obtained once in the constructor. getCommand uses it for every lookup, and the constructor
     * uses it to find the category for the wizard command.
     */
    protected ICommandService _commandService;
    protected Action _saveMenuItem;
    protected Action _helpMenuItem;
    protected MenuManager _exportMenu;
    protected Action _exportMenuItem;

    /**
     * The commands whose handler this object set, kept so close can clear them. The list is
     * created on first use, so it stays null until something is bound.
     */
    protected List<Command> _handledCommands;

    /**
     * Shared by all handlers and created once by initFonts. The deleted-node font is the italic
     * form of this one.
     */
    protected static Font _baseFont;
    protected static Font _deletedFont;

    protected TreeAction _actionAwaitingCompletion;

    /**
     * Group ids, added as separators by addStandardGroups in declaration order. GROUP_GOTO shares
     * its id with GROUP_SHOW, and GROUP_REPORTS shares its id with GROUP_ADDITIONS, so items aimed
     * at either member of a pair land in the same group.
     */
    protected static final String GROUP_TOP = "group.new";
    protected static final String GROUP_OPEN = "group.open";
    protected static final String GROUP_GOTO = "group.openWith";
    protected static final String GROUP_SHOW = "group.openWith";
    protected static final String GROUP_EDIT = "group.edit";
    protected static final String GROUP_PORT = "group.port";
    public static final String GROUP_ADDITIONS = "additions";
    protected static final String GROUP_REPORTS = "additions";
    protected static final String GROUP_PROPERTIES = "group.properties";

    /**
     * Matches ReportAction's toFile flag, where true makes the report run through runReportOnAll
     * instead of runReport.
     */
    public static final boolean TO_FILE = true;

    // Remember the command so its handler can be cleared on close
    protected void setCommandHandler(Command c, IHandler h)
    {
        // The list is created lazily. A command bound twice is listed twice, and close then clears
        // it twice.
        if (_handledCommands == null) {
            _handledCommands = new ArrayList<Command>();
        }
        // setHandler replaces whatever handler the command had, including one set by another
        // handler instance. close later sets it to null regardless of who set it last.
        c.setHandler(h);
        _handledCommands.add(c);
    }

    ///////////////////////////////////////////////
    // Handlers, initialization, creation, etc
    ///////////////////////////////////////////////

    /**
     * Create a new handler for the given type node
     * 
     * @param typeNode
     *            The type node being acted upon
     */
    public BaseTypeNodeGuiHandler(BaseTypeNode typeNode)
    {
        _typeNode = typeNode;
        // The command service comes from the workbench adapter. It must be set before the
        // getCommand call just below, which reads it.
        _commandService = getEditor().getWorkbench().getAdapter(
                ICommandService.class);

        // Only types that ask for a new wizard get a command bound here; other types construct
        // with nothing but the two fields set.
        if (_typeNode.isShouldCreateNewWizard()) {
            Command command = getCommand(_typeNode.getNewWizardCommandId());
            // All of the dynamic wizards are in classes that have the "runWizard()" method
            // This is not an object method, but a static method.
            try {
                // getDeclaredMethod finds only a no-argument method declared directly on the
                // executor class, not an inherited one. A missing method ends in
                // NoSuchMethodException and is passed to Util.impossible.
                final Method runMethod = _typeNode.getNewWizardExecutor().getDeclaredMethod(
                        "runWizard");
                setCommandHandler(command, new AbstractHandler() {
                    public Object execute(ExecutionEvent event)
                        throws ExecutionException
                    {
                        try {
                            // The null receiver works because runWizard is static, and a null
                            // argument array counts as no arguments. Anything the wizard throws
                            // arrives wrapped in InvocationTargetException and goes to
                            // Util.impossible, so the handler returns null either way.
                            runMethod.invoke(null, (Object[]) null);
                        } catch (IllegalArgumentException e) {
                            Util.impossible(e);
                        } catch (IllegalAccessException e) {
                            Util.impossible(e);
                        } catch (InvocationTargetException e) {
                            Util.impossible(e);
                        }
                        return null;
                    }
                });

                // Defines the command at run time. It is named after the type, described by the
                // Create message bound to the type name, and placed in the category named by the
                // editor's capabilities, so it can show in menus and be executed.
                command.define(_typeNode.getName(), NLS.bind(Messages.BaseTypeNodeGuiHandler_Create,
                        _typeNode.getName()), _commandService.getCategory(getEditor().getCapabilities().getCategoryId()));
            } catch (SecurityException e) {
                Util.impossible(e);
            } catch (NoSuchMethodException e) {
                Util.impossible(e);
            }
        }
    }

    protected GuiAppEditor getEditor()
    {
        // The type node's editor must be a GuiAppEditor, or this cast throws ClassCastException
        // for every caller.
        return (GuiAppEditor) _typeNode.getEditor();
    }

    public Object getWorkbenchAdapter()
    {
        // Every node type shares this single adapter instance.
        return BaseNodeWorkbenchAdapter._instance;
    }

    protected AppPartActions getPartActions()
    {
        // The part actions hold the active part's selection state, which the getCurrent helpers
        // below read each time they are called.
        return getEditor().getPartActions();
    }

    /**
     * Called lazily from getLabelFont, so the fonts are first made when a tree label is painted.
     */
    protected void initFonts()
    {
        // Initialize the fonts only once
        if (_baseFont == null) {
            // Display.getCurrent() is null off the UI thread, so this must run on it. The fonts
            // are static and shared by every handler: the system font, and for deleted nodes the
            // same in italics, which the display's resources dispose of with it.
            _baseFont = Display.getCurrent().getSystemFont();
            _deletedFont = JFaceResources.getResources().createFont(
                    FontDescriptor.createFrom(_baseFont).setStyle(SWT.ITALIC));
        }
    }

    ///////////////////////////////////////////////
    // Node handler common handling/capabilities
    ///////////////////////////////////////////////

    protected Command getCommand(String id)
    {
        // The command service returns a command object even for an id it has not seen, and leaves
        // it undefined, so this lookup does not return null for unknown ids.
        return _commandService.getCommand(id);
    }

    protected BaseNode getCurrentNode()
    {
        // This and the helpers below delegate to the part actions. Their values follow the
        // selection at the moment of the call, not at the time the handler was built.
        return getPartActions().getCurrentNode();
    }

    protected IWorkbenchPart getCurrentPart()
    {
        return getPartActions().getCurrentPart();
    }

    protected IFile getCurrentFile()
    {
        return getPartActions().getCurrentFile();
    }

    protected GuiTree getCurrentTree()
    {
        return getPartActions().getCurrentTree();
    }

    protected IStructuredSelection getCurrentSelection()
    {
        return getPartActions().getCurrentSelection();
    }

    /**
     * Returns the current node, loading it from the current file if needed.
     */
    protected BaseNode loadCurrentNode()
    {
        // A node already known to the part actions is returned without touching the file.
        BaseNode node = getCurrentNode();
        if (node != null) {
            return node;
        }
        // With neither a node nor a file there is nothing to load. The caller receives null and,
        // in this class, does nothing.
        final IFile file = getCurrentFile();
        if (file == null) {
            return null;
        }

        // It might not be loaded, so load it now
        getEditor().showWaitCursorWhileProgress(new Runnable() {
            public void run()
            {
                // Reads the file under a wait cursor and a progress message naming it. The result
                // is dropped here and fetched again by the lookup after the progress run.
                getEditor().getRuntime().findMainNode(file);
            }
        }, NLS.bind(Messages.BaseTypeNodeGuiHandler_Reading, file.getName()));
        // Fetches the main node again after the progress run has finished loading it.
        node = getEditor().getRuntime().findMainNode(file);
        return node;
    }

    /**
     * Tells whether a write operation is allowed currently. Two checks are made:
     * <ol>
     * <li>Does the type of node allow modification
     * <li>Is the node's project read only
     * </ol>
     */
    protected boolean canWrite()
    {
        // Uses the current node, which may be null. A null node passes the project check, so the
        // answer then depends only on the type.
        return canWrite(getCurrentNode());
    }

    /**
     * Returns false whenever the type lacks capability 4. Otherwise it returns true unless the
     * node belongs to a project that ResourceHelper reports as read-only. A null node, or a node
     * with no project node, counts as writable.
     */
    protected boolean canWrite(BaseNode popupBaseNode)
    {
        // Capability 4: modify
        if (!_typeNode.hasCapability(4)) {
            return false;
        }
        if (popupBaseNode == null || popupBaseNode.getProjectNode() == null) {
            return true;
        }

        if (!ResourceHelper.isReadOnly(popupBaseNode.getProjectNode())) {
            return true;
        }

        return false;
    }

    /**
     * Adds a separator only if items were added since prevLen was taken, and returns the new
     * count, separator included. Example: prevLen 3 and a section that adds 2 gives 5, which is
     * more than 3, so a separator is added and 6 is returned. If the next section adds nothing,
     * the count stays 6, no separator is added, and 6 is returned.
     */
    protected int conditionalSeparator(int prevLen)
    {
        if (_popup.getItems().length > prevLen) {
            _popup.add(new Separator());
        }
        return _popup.getItems().length;
    }

    /**
     * Opens the node if that is allowed, otherwise shows its properties if allowed.
     */
    public void doDoubleClick(IBaseTree tree, BaseNode node)
    {
        // Open takes precedence over properties. Open is checked on the node, properties on the
        // type, and when neither applies a double-click does nothing.
        if (node.isAllowOpen()) {
            node.uiOpen();
        } else if (_typeNode.isAllowProperties()) {
            node.uiProperties(tree);
        }
    }

    /**
     * Binds handlers for this plugin's own commands through setCommandHandler, so close clears
     * them. Each handler reads the part actions when it executes, not when it is bound, so it acts
     * on whatever is current when the command runs.
     */
    public void globalInit(final AppPartActions partActions)
    {
        // Only done by the base class itself, not by subclasses
        if (getClass() != BaseTypeNodeGuiHandler.class) {
            return;
        }

        Command command = getCommand(ID_COMMAND_PASTESIBLING);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // This relies on the parent and sibling index stored by setupBothPasteActions when
                // paste sibling was last enabled; from the Edit menu there may be none.
                if (partActions.getCurrentPasteParentNode() == null || isClipboardEmpty()) {
                    return null;
                }
                // The sibling index is the position just after the node that was selected, so the
                // paste lands directly after it under the same parent.
                partActions.getCurrentPasteParentNode().uiPaste(partActions.getCurrentTree(),
                        partActions.getCurrentPasteSiblingIndex());
                return null;
            }
        });

        command = getCommand(ID_COMMAND_PASTEPARENT);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Paste parent needs a current node and at least one node in the paste source.
                // Otherwise the command quietly does nothing.
                if (partActions.getCurrentNode() == null || isClipboardEmpty()) {
                    return null;
                }
                partActions.getCurrentNode().uiPasteParent(partActions.getCurrentTree());
                return null;
            }
        });

        command = getCommand(ID_COMMAND_EXPANDALL);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Expands the current node and all of its descendants. nodeInitSubclass enables
                // this command only for a single selected node that has a tree and children.
                partActions.getCurrentTree().expandNodeAndChildren(partActions.getCurrentNode());
                return null;
            }
        });

        command = getCommand(ID_COMMAND_DELETEEXCEPT);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // This uses the tree's own selection and passes false, whereas the delete command
                // passes getCurrentNodes() and true. The Edit menu offers it for any selection.
                if (partActions.getCurrentNode() == null || !isCommandEnabled(ID_COMMAND_DELETEEXCEPT)) {
                    return null;
                }
                partActions.getCurrentNode().doSelectionDelete(partActions.getCurrentTree(),
                        partActions.getCurrentTree().getSelection().toList(), false);
                return null;
            }
        });

        command = getCommand(ID_COMMAND_DELETEUNDO);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Only a caller of setCommandEnabled elsewhere can enable this command; this class
                // itself only ever disables it in resetAllCommands.
                partActions.getCurrentNode().doUnDelete();
                return null;
            }
        });

        command = getCommand(ID_COMMAND_PROPERTIES);
        setCommandHandler(command, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Unlike the popup's Properties item, this passes the current tree to
                // uiProperties.
                partActions.getCurrentNode().uiProperties(partActions.getCurrentTree());
                return null;
            }
        });
    }

    /**
     * Invoked by a given part to initialize the ui.
     */
    public void partInit(final AppPartActions partActions, IWorkbenchPart part, IActionBars actionBars)
    {
        // Only done by the base class itself, not by subclasses
        if (getClass() != BaseTypeNodeGuiHandler.class) {
            return;
        }

        // The chosen expression is passed with the copy, cut, paste and delete activations. The
        // properties handler is activated without one, so selection does not gate it.
        Expression expr = null;
        if (part instanceof IViewPart) {

            // In a view, the handlers are active only when the selection
            // starts with a node or a file
            expr = new Expression() {
                public final EvaluationResult evaluate(IEvaluationContext context)
                {
                    // In a view the default variable holds the selection as a list. Only the first
                    // element is checked, so a mixed selection that starts with a node or a file
                    // still activates the handlers.
                    Object obj = context.getDefaultVariable();
                    if (obj instanceof List) {
                        List list = (List) obj;
                        if (list.size() == 0) {
                            return EvaluationResult.FALSE;
                        }
                        if (list.get(0) instanceof BaseNode) {
                            return EvaluationResult.TRUE;
                        }
                        if (list.get(0) instanceof IFile) {
                            return EvaluationResult.TRUE;
                        }
                    }
                    return EvaluationResult.FALSE;
                }

                public final void collectExpressionInfo(ExpressionInfo info)
                {
                    // Marking the default variable as accessed makes the framework evaluate this
                    // expression again whenever the selection changes.
                    info.markDefaultVariableAccessed();
                }
            };
        } else {
            // Otherwise the handlers are always active (the provided context is ignored)
            expr = new Expression() {

                public final EvaluationResult evaluate(IEvaluationContext context)
                {
                    return EvaluationResult.TRUE;
                }

                public final void collectExpressionInfo(ExpressionInfo info)
                {
                    // The default variable is still marked as accessed, so the expression is
                    // evaluated again on selection changes even though its result never varies.
                    info.markDefaultVariableAccessed();
                }
            };
        }
        // The handler service of the part's site, so each activation below belongs to this part's
        // site rather than to the whole workbench.
        IHandlerService handlerService = part.getSite().getService(
                IHandlerService.class);

        // Activate the handlers for the edit commands
        handlerService.activateHandler(ID_COMMAND_COPY, new DynamicHandler(Tree.class) {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Copy needs a current node. Afterwards setupActions recomputes the enabled
                // commands, so paste reflects what is now on the clipboard.
                if (partActions.getCurrentNode() != null) {
                    partActions.getCurrentNode().doSelectionCopy(partActions.getCurrentTree(),
                            partActions.getCurrentNodes());
                    partActions.setupActions();
                }
                return null;
            }
        }, expr);

        handlerService.activateHandler(ID_COMMAND_CUT, new DynamicHandler(Tree.class) {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Main nodes and deleted nodes are never cut here, whatever the command's enabled
                // state, and a missing node ends the handler.
                if (partActions.getCurrentNode() == null
                        || partActions.getCurrentNode().getBaseTypeNode().isMainNode()
                        || partActions.getCurrentNode().isDeleted()) {
                    return null;
                }
                partActions.getCurrentNode().doSelectionCut(partActions.getCurrentTree(),
                        partActions.getCurrentNodes());
                // Refreshes the enabled commands after the cut, as the copy handler does.
                partActions.setupActions();
                return null;
            }
        }, expr);

        handlerService.activateHandler(ID_COMMAND_PASTE, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // See if we are dealing with a text paste
                Object trigger = event.getTrigger();
                // A paste triggered from a Text widget puts the clipboard text in place of the
                // widget's selection, at its cursor, and never reaches the node paste below. A null
                // or empty clipboard string leaves the text as it was.
                if (trigger instanceof Event) {
                    Event ev = (Event) trigger;
                    if (ev.widget != null && ev.widget instanceof Text) {
                        // The editor is fetched through AppEditorHelper rather than getEditor.
                        // When it is null, the text widget is left as it was and the handler still
                        // returns.
                        GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();
                        if (editor != null) {
                            String data = (String) editor.getClipboard().getContents(
                                    TextTransfer.getInstance());
                            if (data != null && data.length() > 0) {
                                ((Text) ev.widget).insert(data);
                            }
                        }
                        return null;
                    }
                }
                // The node paste path below runs only when the trigger was not a Text widget
                // event.
                GuiAppEditor editor = (GuiAppEditor) AppEditorHelper.getEditor();

                if (editor != null) {
                    // This check reads getClipboardNode, whereas isClipboardEmpty and the enabling
                    // logic read getPasteSource. With no editor the check is skipped and the paste
                    // goes on.
                    List<BaseNode> clipboardNodes = editor.getClipboardNode();
                    if (clipboardNodes == null || clipboardNodes.isEmpty()) {
                        return null;
                    }
                }
                BaseNode node = partActions.getCurrentNode();
                // With no selected node, the tree's paste node becomes the target; without either
                // there is nothing to paste into.
                if (node == null) {
                    node = partActions.getCurrentTree().getTreePasteNode();
                }
                if (node == null) {
                    return null;
                }
                node.uiPaste(partActions.getCurrentTree());
                return null;
            }
        }, expr);

        handlerService.activateHandler(ID_COMMAND_DELETE, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                if (partActions.getCurrentNode() == null
                        || partActions.getCurrentNode().getBaseTypeNode().isMainNode()
                        || partActions.getCurrentNode().isDeleted()) {
                    return null;
                }
                // Passes the whole current selection with true, whereas the delete-except handler
                // passes the tree's selection with false.
                partActions.getCurrentNode().doSelectionDelete(partActions.getCurrentTree(),
                        partActions.getCurrentNodes(), true);
                return null;
            }
        }, expr);

        handlerService.activateHandler(ID_COMMAND_PROPERTIES, new DynamicHandler() {
            public Object execute(ExecutionEvent event)
                throws ExecutionException
            {
                // Properties needs a current node. This activation has no expression, so it is not
                // limited to node or file selections.
                if (partActions.getCurrentNode() == null) {
                    return null;
                }
                partActions.getCurrentNode().uiProperties(partActions.getCurrentTree());
                return null;
            }
        });
    }

    /** True when the clipboard holds no nodes to paste. */
    protected boolean isClipboardEmpty()
    {
        // Reads the same paste source that nodeInitSubclass passes to the paste checks. Both null
        // and an empty list count as empty.
        List<BaseNode> nodes = getEditor().getPasteSource();
        return nodes == null || nodes.isEmpty();
    }

    protected void setCommandEnabled(String id, boolean enabled)
    {
        // The enabled state is stored in the editor, so every handler working through that editor
        // sees and overwrites the same flags.
        getEditor().setCommandEnabled(id, enabled);
    }

    protected boolean isCommandEnabled(String id)
    {
        return getEditor().isCommandEnabled(id);
    }

    /**
     * Reset all menu commands to disabled, subclasses can do this, but it is probably best just to
     * call the super method first.
     */
    protected void resetAllCommands()
    {
        // Disables every command this class knows, including undo-delete, so that nodeInitSubclass
        // can enable only what applies to the new selection.
        setCommandEnabled(ID_COMMAND_CUT, false);
        setCommandEnabled(ID_COMMAND_COPY, false);
        setCommandEnabled(ID_COMMAND_PASTE, false);
        setCommandEnabled(ID_COMMAND_DELETE, false);
        setCommandEnabled(ID_COMMAND_PROPERTIES, false);
        setCommandEnabled(ID_COMMAND_PASTESIBLING, false);
        setCommandEnabled(ID_COMMAND_PASTEPARENT, false);
        setCommandEnabled(ID_COMMAND_DELETEEXCEPT, false);
        setCommandEnabled(ID_COMMAND_DELETEUNDO, false);
        setCommandEnabled(ID_COMMAND_EXPANDALL, false);
    }

    /**
     * Sets up the enabled commands for the given node.
     */
    public void nodeInit(AppPartActions partActions, BaseNode node, GuiTree tree, boolean multiSelect)
    {
        // The string is built only when debug logging is on, so a normal selection change costs no
        // concatenation.
        if (_log.isDebugEnabled()) {
            _log.debug("nodeInit: " + node + " type: " + this + " tree: " + tree + " multiselect: "
                    + multiSelect);
        }
        // Resetting first keeps commands enabled for a previous selection from carrying over to a
        // node that does not allow them.
        resetAllCommands();
        nodeInitSubclass(partActions, node, tree, multiSelect);
    }

    /**
     * Subclasses extend the rules here. Expand, paste and properties need a single selection,
     * while cut, copy and delete also apply to a multiple selection and are judged on the node
     * given.
     */
    protected void nodeInitSubclass(AppPartActions partActions, BaseNode node, GuiTree tree,
            boolean multiSelect)
    {

        // Within Talend Studio, cut, copy, paste and delete of main nodes are
        // allowed only in com.valtano parts

        boolean allowCcpd = true;
        // The part's site is read directly from _currentPart. It is reached only when the
        // environment flag is set and the node is a main node, so it must be non-null in that
        // case.
        if (Environment.isTalendStudio() && node instanceof BaseMainNode
                && !partActions._currentPart.getSite().getId().startsWith("com.valtano")) {
            allowCcpd = false;
        }

        if (!multiSelect) {

            // Expand all needs a node that sits in a tree and has at least one child.
            if (node != null && node.getTree() != null && node.getChildCount() > 0) {
                setCommandEnabled(ID_COMMAND_EXPANDALL, true);
            }

            if (allowCcpd) {
                // Works from the editor's paste source. It also records the paste-sibling parent
                // and index that the paste sibling handler later reads.
                setupBothPasteActions(node, tree, getEditor().getPasteSource());
            }
            if (_typeNode.isAllowProperties() && node != null) {
                setCommandEnabled(ID_COMMAND_PROPERTIES, true);
            }
        }

        // Cut needs write access as well as the type's permission. Example: for a node in a
        // read-only project canWrite is false, so cut stays off while copy can still be enabled.
        if (allowCcpd && canWrite(node) && node != null && _typeNode.isAllowCut()) {
            setCommandEnabled(ID_COMMAND_CUT, true);
        }

        if (allowCcpd && _typeNode.isAllowCopy() && node != null) {
            setCommandEnabled(ID_COMMAND_COPY, true);
        }

        // Delete and delete-except are enabled together, and only for a writable node that is not
        // already deleted and reports that it can be deleted.
        if (canWrite(node) && node != null && _typeNode.isAllowDelete() && allowCcpd
                && !node.isDeleted() && node.canDelete()) {
            setCommandEnabled(ID_COMMAND_DELETEEXCEPT, true);
            setCommandEnabled(ID_COMMAND_DELETE, true);
        }
    }

    /**
     * Set up the paste, paste sibling and paste parent actions.
     * 
     * @param node
     *            the currently selected node, can be null if there is no selection
     * @param tree
     *            the GuiTree corresponding to the node being checked, can be null if there is no
     *            tree associated with this node
     * @param sources
     *            the nodes to be pasted
     */
    protected void setupBothPasteActions(BaseNode node, GuiTree tree, List<BaseNode> sources)
    {
        // This doesn't work when dealing with a navigator file selection, so
        // disable it (a node's file is the current file too: the selection tells).
        if (getCurrentSelection() != null && getCurrentSelection().getFirstElement() instanceof IFile
                && tree instanceof NavigatorTreeAdaptorImpl) {
            return;
        }

        // With no node, the tree's paste node stands in, and its type replaces this handler's type
        // for the checks. If neither exists, no paste command is enabled and the sibling state
        // from the earlier selection is left untouched.
        BaseNode pasteChildNode = node;
        BaseTypeNode localTypeNode = _typeNode;
        if (pasteChildNode == null && tree != null) {
            pasteChildNode = tree.getTreePasteNode();
            if (pasteChildNode == null) {
                return;
            }
            localTypeNode = pasteChildNode.getBaseTypeNode();
        }

        // If the type is one that allows modifications (capability 4)
        if (localTypeNode != null && localTypeNode.hasCapability(4)) {
            // If we can paste into the current selected node
            if (canPaste(pasteChildNode, tree, sources)) {
                setCommandEnabled(ID_COMMAND_PASTE, true);
            }

            // This is the case where we are about to paste a node with a parent
            if (node != null && node.isRoot() && tree != null && tree.getTreePasteNode() != null) {
                // We can paste parent if we are pasting into the parent node and
                // there is only one node being pasted
                if (canPaste(tree.getTreePasteNode(), tree, sources)) {
                    // Paste parent needs exactly one source node. The clipboard node goes in as
                    // canPasteParent's node argument and the selected node as its sourceNode
                    // argument.
                    if (sources != null && sources.size() == 1 && canPasteParent(sources.get(0), node, tree)) {
                        setCommandEnabled(ID_COMMAND_PASTEPARENT, true);
                    }
                }
            }

            // This is the case we are doing paste sibling
            AppPartActions partActions = getPartActions();
            // The sibling state is cleared on every call, so a parent stored for an earlier
            // selection is never reused by the paste sibling handler.
            partActions.setCurrentPasteSiblingIndex(-1);
            partActions.setCurrentPasteParentNode(null);

            // Set up paste sibling
            if (node != null) {
                partActions.setCurrentPasteParentNode(node.getParentBaseNode());
                if (partActions.getCurrentPasteParentNode() != null) {
                    // Example: a selected node at index 2 under its parent gives sibling index 3,
                    // so the paste lands right after it. With no parent, the index stays -1 and
                    // paste sibling stays disabled.
                    partActions.setCurrentPasteSiblingIndex(partActions.getCurrentPasteParentNode().getIndex(
                            node) + 1);
                }
            }

            if (partActions.getCurrentPasteParentNode() != null
                    && canPaste(partActions.getCurrentPasteParentNode(), tree, sources)) {
                setCommandEnabled(ID_COMMAND_PASTESIBLING, true);

                // Paste parent can also be enabled from the sibling case, subject to the same
                // single-source rule as before.
                if (sources != null && sources.size() == 1
                        && canPasteParent(sources.get(0), node, tree)) {
                    setCommandEnabled(ID_COMMAND_PASTEPARENT, true);
                }
            }

        }
    }

    /**
     * @param node
     *            The node that is to be pasted into, if tree supplied, may be a newly created node,
     *            so we cannot depend on any "parent" relationships being filled in it is passed as
     *            null for "parent is main".
     * @param tree
     *            The tree to paste into, may be null for a hidden tree when the object is not
     *            showing in the tree.
     */
    protected boolean canPaste(BaseNode node, GuiTree tree, List<BaseNode> sourceNodes)
    {
        // With a null node, this handler's type decides; otherwise the node's own type decides.
        // The editor's isPasteAllowed, called with false, then has the final say.
        BaseTypeNode localTypeNode = _typeNode;
        if (node != null) {
            localTypeNode = node.getBaseTypeNode();
        }
        if (localTypeNode != null && localTypeNode.isAllowPaste()) {
            if (!localTypeNode.getEditor().isPasteAllowed(tree, node, sourceNodes, false)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The type checked is the one sourceNode would have after being pasted under node. That type's
     * editor then judges a one-element list holding sourceNode, with true. A null type gives
     * false.
     */
    protected boolean canPasteParent(BaseNode node, BaseNode sourceNode, GuiTree tree)
    {
        BaseTypeNode localTypeNode = sourceNode.getNodeTypeAfterPaste(tree, node);
        if (localTypeNode != null && localTypeNode.isAllowPaste()) {
            if (!localTypeNode.getEditor().isPasteAllowed(tree, node,
                    Arrays.asList(new BaseNode[] { sourceNode }), true)) {
                return false;
            }
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////
    // Creating
    ///////////////////////////////////////////////

    public IContributionItem getNewMenuContributionItem()
    {
        // Builds a menu item for the type's new-wizard command with the type's icon. No label is
        // set, so the item shows the command's name, which the constructor defined as the type
        // name.
        CommandContributionItemParameter cp = new CommandContributionItemParameter(
                getEditor().getWorkbenchWindow(), null, // id
                _typeNode.getNewWizardCommandId(), // commandId
                0); // style

        cp.icon = getEditor().getIconManager().getImageDescriptor(_typeNode.getIconNumber());

        return new CommandContributionItem(cp);
    }

    public IContributionItem getNewToolBarContributionItem()
    {
        CommandContributionItemParameter cp = new CommandContributionItemParameter(
                getEditor().getWorkbenchWindow(), 
                null, // id
                _typeNode.getNewWizardCommandId(), // commandId
                0); // style

        // The toolbar item sets its label and tooltip itself and forces text, so the name shows
        // beside the icon. It uses the new-icon number rather than the type icon.
        cp.label = _typeNode.getName();
        cp.tooltip = NLS.bind(Messages.BaseTypeNodeGuiHandler_New, cp.label);
        cp.mode = CommandContributionItem.MODE_FORCE_TEXT;
        cp.icon = getEditor().getIconManager().getImageDescriptor(_typeNode.getNewIconNumber());

        return new CommandContributionItem(cp);
    }

    ///////////////////////////////////////////////
    // Popup
    ///////////////////////////////////////////////

    protected void addStandardGroups(IMenuManager mm)
    {
        // The order here fixes where each group sits in the menu. Pairs of constants that share an
        // id add two separators with the same id.
        mm.add(new Separator(GROUP_TOP));
        mm.add(new Separator(GROUP_OPEN));
        mm.add(new Separator(GROUP_GOTO));
        mm.add(new Separator(GROUP_SHOW));
        mm.add(new Separator(GROUP_EDIT));
        mm.add(new Separator(GROUP_PORT));
        mm.add(new Separator(GROUP_ADDITIONS));
        mm.add(new Separator(GROUP_REPORTS));
        mm.add(new Separator(GROUP_PROPERTIES));
    }

    /**
     * The alternate id is tried when looking up the first id throws IllegalArgumentException or
     * finds nothing. If neither lookup finds an item, the contribution is appended to the end of
     * the given group instead of placed after an anchor.
     */
    protected void insertAfter(IMenuManager mm, String id, String altId, String group,
            IContributionItem contributionItem)
    {
        Object foundItem = null;
        try {
            // If the first id makes find throw, the alternate id replaces it. If the first lookup
            // just returns null, the block below switches to the alternate id.
            foundItem = mm.find(id);
        } catch (IllegalArgumentException e) {
            id = altId;
        }

        if (foundItem == null) {
            id = altId;
            try {
                foundItem = mm.find(id);
            } catch (IllegalArgumentException e) {
                // Dont worry
            }
        }

        if (foundItem != null) {
            // Inserts after whichever id was found. Example: if the plugin's paste id is absent
            // but the workbench PasteAction is present, the item goes directly after the latter.
            mm.insertAfter(id, contributionItem);
        } else {
            mm.appendToGroup(group, contributionItem);
        }
    }

    /**
     * Creates a new popup menu with the standard groups and fills it, for use in tests.
     */
    public void initPopupForTests()
    {
        // Builds a standalone menu with the standard groups and fills it as initPopup does, but
        // without the extra separators initPopup adds afterwards.
        _popup = new MenuManager();
        addStandardGroups(_popup);
        _standardItemsPresent = false;
        initPopupSubclass();
    }

    /**
     * @see #initPopup(IMenuManager, GuiTree, boolean)
     */
    public void initPopup(IMenuManager mm, boolean standardItemsPresent)
    {
        initPopup(mm, null, standardItemsPresent);
    }

    /**
     * Fills mm through initPopupSubclass, then prepends GROUP_TOP to GROUP_OPEN and appends GOTO,
     * SHOW and ADDITIONS separators to GROUP_ADDITIONS. Any exception is reported through GuiUtils
     * instead of being thrown, which can leave the menu partly filled.
     */
    public void initPopup(IMenuManager mm, GuiTree tree, boolean standardItemsPresent)
    {
        try {

            _popup = mm;
            _standardItemsPresent = standardItemsPresent;
            // A menu with standard items must already contain the groups used below, because
            // appendToGroup throws IllegalArgumentException when a group is missing.
            if (!_standardItemsPresent) {
                addStandardGroups(_popup);
            }

            initPopupSubclass();

            _popup.prependToGroup(GROUP_OPEN, new Separator(GROUP_TOP));

            _popup.appendToGroup(GROUP_ADDITIONS, new Separator(GROUP_GOTO));
            _popup.appendToGroup(GROUP_ADDITIONS, new Separator(GROUP_SHOW));
            _popup.appendToGroup(GROUP_ADDITIONS, new Separator(GROUP_ADDITIONS));
        } catch (Exception ex) {
            GuiUtils.guiImpossible("Error when initializing popup menu", ex);
        }
    }

    protected void initPopupSubclass()
    {
        // Counts the items before each section, so conditionalSeparator adds a separator only
        // after a section that contributed something. Subclasses fill the sections by overriding
        // the hooks.
        int prevLen = _popup.getItems().length;

        initPopupTop();
        prevLen = conditionalSeparator(prevLen);

        initPopupGoto();
        prevLen = conditionalSeparator(prevLen);

        initPopupShow();
        prevLen = conditionalSeparator(prevLen);

        initPopupPort();
        prevLen = conditionalSeparator(prevLen);

        initPopupCcp();
        prevLen = conditionalSeparator(prevLen);

        initPopupSaveDelete();
        prevLen = conditionalSeparator(prevLen);

        initPopupHelpProperties();

        prevLen = conditionalSeparator(prevLen);
    }

    /**
     * With usedBy true, lists the files that reference the current file; with false, the files it
     * references. An empty list shows an information message and stops. A CoreException from the
     * lookup is shown as an error.
     */
    protected void showUsedStuff(boolean usedBy, String title)
    {
        IFile file = getCurrentFile();
        try {
            List<IFile> files;
            if (usedBy) {
                files = getEditor().getDependencyManager().findReferencingFiles(file);
            } else {
                files = getEditor().getDependencyManager().findReferencedFiles(file);
            }
            if (files.size() == 0) {
                getEditor().showInfo(title, Messages.BaseTypeNodeGuiHandler_0);
                return;
            }
            MainNodesSelectionDialog dialog = new MainNodesSelectionDialog(getEditor().getShell(),
                    true, files);
            dialog.setTitle(title);
            dialog.open();
            Object[] result = dialog.getResult();
            // Only the first chosen file is opened. Cancelling or choosing nothing leaves the
            // workspace as it was.
            if (result != null && result.length > 0) {
                getEditor().openResource((IFile) result[0]);
            }
        } catch (CoreException e) {
            getEditor().showError(Messages.BaseTypeNodeGuiHandler_1, e);
        }
    }

    protected void initPopupTop()
    {
        // Open and the two dependency items appear only for types that allow opening.
        if (_typeNode.isAllowOpen()) {

            // Open
            _popup.appendToGroup(GROUP_OPEN, new Action(Messages.BaseTypeNodeGuiHandler_Open) {
                public void run()
                {
                    // Loading through loadCurrentNode lets Open work on a file selection whose
                    // node has not been read yet.
                    BaseNode node = loadCurrentNode();
                    if (node != null) {
                        node.uiOpen();
                    }
                }
            });

            _popup.appendToGroup(GROUP_OPEN, new Action(Messages.BaseTypeNodeGuiHandler_2) {
                public void run()
                {
                    showUsedStuff(true, NLS.bind(
                            Messages.BaseTypeNodeGuiHandler_3,
                            BaseTypeNode.getNameSansExtension(getCurrentFile())));
                }
            });

            _popup.appendToGroup(GROUP_OPEN, new Action(Messages.BaseTypeNodeGuiHandler_4) {
                public void run()
                {
                    showUsedStuff(false, NLS.bind(
                            Messages.BaseTypeNodeGuiHandler_5,
                            BaseTypeNode.getNameSansExtension(getCurrentFile())));
                }
            });

        }

        // When the host menu supplies the standard items, the New entries below are skipped.
        if (_standardItemsPresent) {
            return;
        }

        // New>
        // Capability 2: subordinate types can be created
        if (_typeNode.hasCapability(2) && canWrite()) {
            // Capability 2 together with write access allows the New items. An empty subordinate
            // list ends the method with no New entries.
            List<BaseTypeNode> createSubTypes = _typeNode.getCreateSubordinateTypes();
            if (createSubTypes.size() == 0) {
                return;
            }

            // The selection is dereferenced without a null check, so a selection must exist when
            // New items are built.
            IStructuredSelection currentSelection = getCurrentSelection();
            Object firstElement = currentSelection.getFirstElement();

            // Remove from the list types that are already present
            List<String> existingChildren = new ArrayList<String>();
            // Existing children are collected only when the first selected element is a
            // ParentIsMainNodeImpl; otherwise every subordinate type gets a New item. Names are
            // compared in lower case, so a child whose type is named Step hides the New item for
            // any type named step.
            if (firstElement instanceof ParentIsMainNodeImpl) {
                ParentIsMainNodeImpl element = (ParentIsMainNodeImpl) firstElement;
                for (Object child : element.allChildrenArray()) {
                    if (child instanceof BaseNodeImpl) {
                        existingChildren.add(((BaseNodeImpl) child).getBaseTypeNode().getName()
                                .toLowerCase());
                    }
                }
            }

            for (int i = 0, len = createSubTypes.size(); i < len; ++i) {
                BaseTypeNode type = createSubTypes.get(i);
                if (!existingChildren.contains(type.getName().toLowerCase())) {
                    Action action = new CreateNodeAction(NLS.bind(Messages.BaseTypeNodeGuiHandler_New, type
                            .getName()), type);
                    _popup.appendToGroup(GROUP_TOP, action);
                }
            }
        }
    }

    private class CreateNodeAction
        extends Action
    {
        BaseTypeNode _childType;

        CreateNodeAction(String name, BaseTypeNode type)
        {
            super(name);
            _childType = type;
        }

        public void run()
        {
            // Creates a child of this action's type under the current node in the current tree,
            // with the last two arguments passed as given.
            _childType.createChildNode(getCurrentTree(), getCurrentNode(), null, 1);
        }
    }

    /**
     * This and the two hooks below are empty in the base class. Subclasses fill them, and they run
     * in the order set by initPopupSubclass.
     */
    protected void initPopupShow()
    {
    }

    protected void initPopupGoto()
    {
    }

    protected void initPopupPort()
    {
    }

    /**
     * Runs a report on the current node, either to a file or not.
     */
    protected class ReportAction
        extends Action
    {

        BaseNode _report;
        GuiAppReports _reports;
        boolean _toFile;

        public ReportAction(String name, BaseNode report, GuiAppReports reports, boolean toFile)
        {
            super(name);
            _report = report;
            _reports = reports;
            _toFile = toFile;
        }

        public void run()
        {
            // Loads the node from the current file if needed, and does nothing if there is none.
            final BaseNode node = loadCurrentNode();
            if (node == null) {
                return;
            }

            // Run the report showing a wait cursor
            node.getEditor().showWaitCursorWhile(new Runnable() {
                // Runs under the node editor's wait cursor. toFile selects runReportOnAll,
                // otherwise runReport is used.
                public void run()
                {
                    if (_toFile) {
                        _reports.runReportOnAll(node, _report);
                    } else {
                        _reports.runReport(node, _report);
                    }
                }
            });
        }
    }

    /**
     * Reads the enabled state left by nodeInit. Menus with standard items skip expand, cut, copy
     * and paste, but still receive paste sibling and paste parent placed after an existing paste
     * item.
     */
    protected void initPopupCcp()
    {
        GuiAppEditor editor = getEditor();
        if (!_standardItemsPresent && isCommandEnabled(ID_COMMAND_EXPANDALL)) {
            // Prepending puts expand all ahead of every other item in the edit group.
            _popup.prependToGroup(GROUP_EDIT, editor.getContributionItem(ID_COMMAND_EXPANDALL));
        }

        if (!_standardItemsPresent && isCommandEnabled(ID_COMMAND_CUT)) {
            _popup.appendToGroup(GROUP_EDIT, editor.getContributionItem(ID_COMMAND_CUT,
                    GuiPlugin.getImageDescriptor("com.valtano.gui.images.cut")));
        }

        if (!_standardItemsPresent && isCommandEnabled(ID_COMMAND_COPY)) {
            _popup.appendToGroup(GROUP_EDIT, editor.getContributionItem(ID_COMMAND_COPY,
                    GuiPlugin.getImageDescriptor("com.valtano.gui.images.copy")));
        }

        if (!_standardItemsPresent && isCommandEnabled(ID_COMMAND_PASTE)) {
            _popup.appendToGroup(GROUP_EDIT, editor.getContributionItem(ID_COMMAND_PASTE,
                    GuiPlugin.getImageDescriptor("com.valtano.gui.images.paste")));
        }
        if (isCommandEnabled(ID_COMMAND_PASTESIBLING)) {
            // Both paste variants are placed directly after paste, so the later one ends up nearer
            // it. Example: Paste, Sibling becomes Paste, Parent, Sibling. If neither paste id is
            // found, they are appended to the edit group.
            insertAfter(_popup, ID_COMMAND_PASTE, "org.eclipse.ui.PasteAction", GROUP_EDIT,
                    editor.getContributionItem(ID_COMMAND_PASTESIBLING));
        }

        if (isCommandEnabled(ID_COMMAND_PASTEPARENT)) {
            insertAfter(_popup, ID_COMMAND_PASTE, "org.eclipse.ui.PasteAction", GROUP_EDIT,
                    editor.getContributionItem(ID_COMMAND_PASTEPARENT));
        }
    }

    protected void initPopupSaveDelete()
    {
        GuiAppEditor editor = getEditor();
        if (isCommandEnabled(ID_COMMAND_DELETE)) {
            _popup.appendToGroup(GROUP_EDIT, editor.getContributionItem(ID_COMMAND_DELETE,
                    GuiPlugin.getImageDescriptor("com.valtano.gui.images.delete")));
        }

        if (isCommandEnabled(ID_COMMAND_DELETEUNDO)) {
            // As with paste, the later insert ends up nearer delete: Delete, Except, Undo.
            insertAfter(_popup, ID_COMMAND_DELETE, "org.eclipse.ui.DeleteResourceAction", GROUP_EDIT,
                    editor.getContributionItem(ID_COMMAND_DELETEUNDO));
        }

        if (isCommandEnabled(ID_COMMAND_DELETEEXCEPT)) {
            insertAfter(_popup, ID_COMMAND_DELETE, "org.eclipse.ui.DeleteResourceAction", GROUP_EDIT,
                    editor.getContributionItem(ID_COMMAND_DELETEEXCEPT));
        }

        // Validate
        if (_typeNode.isAllowValidate()) {
            // Validate goes into the additions group and loads the node first, so it also works on
            // a file selection that has not been read.
            _popup.appendToGroup(GROUP_ADDITIONS, new Action(Messages.BaseTypeNodeGuiHandler_Validate) {
                public void run()
                {
                    BaseNode node = loadCurrentNode();
                    if (node != null) {
                        node.uiValidate(2);
                    }
                }
            });
        }
    }

    protected void initPopupHelpProperties()
    {
        // There is no help/properties without a current node
        if (getCurrentNode() == null) {
            return;
        }

        // Help
        _helpMenuItem = new Action(Messages.BaseTypeNodeGuiHandler_Help) {
            public void run()
            {
                getCurrentNode().uiHelp(getCurrentTree());
            }

        };

        if (getCurrentNode().getHelpId() == null) {
            _helpMenuItem.setEnabled(false);
        }

        _popup.appendToGroup(GROUP_PROPERTIES, _helpMenuItem);

        // Properties only when the command is enabled and the standard items are not present
        if (_standardItemsPresent || !isCommandEnabled(ID_COMMAND_PROPERTIES)) {
            return;
        }

        // This separator is appended to the end of the whole menu, while the Properties item
        // itself goes into GROUP_PROPERTIES.
        _popup.add(new Separator());
        Action action = new Action(Messages.BaseTypeNodeGuiHandler_Properties) {

            public void run()
            {
                // Calls the no-argument uiProperties, whereas the properties command handlers pass
                // the current tree.
                getCurrentNode().uiProperties();
            }
        };
        _popup.appendToGroup(GROUP_PROPERTIES, action);
    }

    protected Image getIcon(int iconNumber)
    {
        // The editor's IconManager caches each number's image, so getIcon, getRawIcon and
        // getNewIcon each get the image of the number they pass. A subclass may set _icon to
        // serve for every number; a negative number, or no editor, returns _icon or null.
        if (_icon == null && iconNumber >= 0) {
            GuiAppEditor editor = getEditor();
            if (editor != null) {
                return editor.getIconManager().getIcon(iconNumber);
            }
        }
        return _icon;
    }

    protected Image getRawIcon(int iconNumber)
    {
        // Follows the same rules as getIcon but asks the icon manager for the raw image.
        if (_icon == null && iconNumber >= 0) {
            GuiAppEditor editor = getEditor();
            if (editor != null) {
                return editor.getIconManager().getRawIcon(iconNumber);
            }
        }
        return _icon;
    }

    ///////////////////////////////////
    // Label Provider
    ///////////////////////////////////

    /**
     * Get the icon used to represent the type of the node.
     */
    public Image getIcon()
    {
        // Uses the type's icon number; getNewIcon below uses the type's new-icon number instead.
        return getIcon(_typeNode.getIconNumber());
    }

    public Image getRawIcon()
    {
        return getRawIcon(_typeNode.getIconNumber());
    }

    public Image getNewIcon()
    {
        return getIcon(_typeNode.getNewIconNumber());
    }

    /**
     * Get the label specific icon for a node. Subclasses can change the base icon based on the
     * state of the node.
     */
    public Image getLabelIcon(BaseNode node)
    {
        // The base class ignores the node and always shows the type icon.
        return getIcon();
    }

    public Font getLabelFont(BaseNode node)
    {
        // Makes sure the shared fonts exist before returning one. Deleted nodes get the italic
        // font, and a null node gets the base font.
        initFonts();

        if (node != null && node.isDeleted()) {
            return _deletedFont;
        } else {
            return _baseFont;
        }
    }

    /**
     * Returns the label foreground color for a given node. Subclasses can change the color based
     * on the state of the node.
     */
    public Color getLabelForegroundColor(BaseNode node)
    {
        // Returning null leaves the tree's default foreground colour in place; the background
        // method below does the same.
        return null;
    }

    public Color getLabelBackgroundColor(BaseNode node)
    {
        return null;
    }

    ///////////////////////////////////
    // Common support
    ///////////////////////////////////

    public boolean popupContains(IAction item)
    {
        // Searches only the top level of the popup and compares actions by identity, so an equal
        // but distinct action, or one inside a submenu, is not found.
        IContributionItem[] items = _popup.getItems();
        for (int i = 0; i < items.length; ++i) {
            ActionContributionItem aci = null;
            if (items[i] instanceof ActionContributionItem) {
                aci = (ActionContributionItem) items[i];
            }
            if (aci != null) {
                if (aci.getAction() == item) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean popupContainsCommand(String id)
    {
        // Compares the id of each command contribution item at the top level of the popup; other
        // item kinds are skipped.
        IContributionItem[] items = _popup.getItems();
        for (int i = 0; i < items.length; ++i) {
            CommandContributionItem aci = null;
            if (items[i] instanceof CommandContributionItem) {
                aci = (CommandContributionItem) items[i];
            }
            if (aci != null) {
                if (aci.getId().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void close()
    {
        // When no command was ever bound, close returns here without clearing the popup.
        if (_handledCommands == null) {
            return;
        }

        for (Command c : _handledCommands) {
            c.setHandler(null);
        }
        // Dropping the list makes a second call to close return immediately.
        _handledCommands = null;
        if (_popup != null) {
            _popup.removeAll();
        }
    }

}
