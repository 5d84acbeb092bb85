package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseNode;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionCommon;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.adapterswt.ButtonAdaptor;
import com.valtano.gui.adapterswt.ComboAdaptor;
import com.valtano.gui.adapterswt.IntegerAdaptor;
import com.valtano.gui.adapterswt.ListAdaptor;
import com.valtano.gui.adapterswt.RadioButtonAdaptor;
import com.valtano.gui.adapterswt.TextAdaptor;
import com.valtano.gui.eclipse.GridLayout;
import com.valtano.gui.model.BeanAdapter;
import com.valtano.gui.model.BufferedValueModel;
import com.valtano.gui.model.PropertyAdapter;
import com.valtano.gui.model.ValueHolder;
import com.valtano.gui.model.ValueModel;
import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains core data editor form panel functionality. A form consists of an area for editing
 * properties of a node, and optionally a composite changeAction collecting the updates made.
 * <p>
 * Subclasses build their fields in setupPanel using the addXXXX and getFieldXXXX methods.
 */
public abstract class AbstractForm implements Form
{
    private static final Logger _log = LoggerFactory.getLogger(AbstractForm.class);

    private final static String FORM_TITLE_KEY = "com.valtano.gui.form.title";

    /**
     * The property sheet this form is shown in
     */
    protected PropertySheet _propertySheet;

    private Composite _outerPanel;

    private boolean _inComputeSize;

    private Composite _innerPanel;

    /** Node reported as the target of property changes, if different from _baseNode */
    protected BaseNode _propertyChangeNode;

    protected TreeActionComposite _propertyChangeAction;

    protected boolean _useScrollPanel;

    private boolean _panelManuallySet;

    /** The node whose properties are displayed / edited */
    protected BaseNode _baseNode;

    protected int[] _incarnation;

    protected boolean _settingObject;

    private ValueHolder _beanValueModel;

    private BeanAdapter _beanAdapter;

    /** The components that need to be updateded with commits and aborts */
    protected List _compsToFix = new ArrayList();

    /**
     * The array index is the display type: 0 is editable, 1 is read-only.
     */
    public static final String[] DISPLAY_TYPES = { Messages.AbstractForm_Editable,
            Messages.AbstractForm_ReadOnly, };

    protected int _displayType;

    protected int _fieldFilter;

    protected Combo _displayTypeSelector;

    protected DisplayTypeListener _displayTypeListener;

    // Width of integer text fields
    public final static int INTEGER_WIDTH = 60;

    // Number of columns of text fields
    public final static int TEXT_COLUMNS = 30;

    // Width of integer fields
    public final static int INTEGER_COLUMNS = 5;

    // This may be used to make sure that combo boxes are the same width
    public final static int COMBO_WIDTH = 120;

    protected Composite _currentlyPopulatingPanel;

    protected boolean _panelIsBlank;

    /**
     * Created on first registration; a null map means no handlers.
     */
    private Map<String, NodePropertyChangeHandler> ptyChangeHandlers;

    /*
     * Specific gui components
     */

    protected GuiAppEditor _editor;

    /** Help context for the dialog */
    protected String _helpContext;

    protected Composite _advancedProps;

    protected Button _advancedButton;

    /** Reference to the wrapping dialog object if this form is in a dialog */
    protected IDialogMessage _messageWrapper;

    // A collection of constants used for creating panels
    private final static boolean COMMIT = true;

    private final static boolean BLANK = true;

    /**
     * The inner panel grid has 12 columns; the widths below are fractions of it, for example HALFW
     * 6 is half.
     */
    protected final static int ALLW = 12;

    protected final static int HALFW = 6;

    protected final static int THIRDW = 4;

    protected final static int QUARTERW = 3;

    protected final static int SIXTHW = 2;

    protected final static int TITLEW = SIXTHW;

    protected final static int FIELDW = THIRDW;

    protected final static int SUBFIELDW = SIXTHW;

    protected final static int FIELD0ALLW = 10;

    protected final static int DESC_HEIGHT = 5;

    protected final static int DEF_ROW_PIXELS = 3;

    protected final static boolean VCENTER = true;

    protected final static boolean FILL = true;

    protected final static int COMP_TEXT = 1;

    protected final static int COMP_TEXT_READONLY = 2;

    protected final static int COMP_TEXT_PASSWORD = 3;

    protected final static int COMP_TEXT_AREA = 4;

    protected final static int COMP_INTEGER = 5;

    protected final static int COMP_BOOLEAN = 6;

    protected final static int COMP_BOOLEAN_READONLY = 7;

    protected final static int COMP_LIST = 8;

    public AbstractForm()
    {
        // One slot per display type; the index is _displayType, so only 0 and 1 are valid.
        _incarnation = new int[2];
        _useScrollPanel = true;
        // At this point the selector is null, so this only stores the type and does not rebuild.
        setDisplayType(DISPLAY_EDIT);
        resetModel();
    }

    /**
     * Adds a node property change handler. This will be called when the property indicated is
     * changed. The action returned by the handler will be added to the<code>_propertyChangeAction</code>
     * composite action. 
     * @param ptyName the property name for which events should be handled
     * @param handler the handler for the property change event
     */
    public void addNodePropertyChangeHandler(String ptyName, NodePropertyChangeHandler handler)
    {
        if (ptyChangeHandlers == null) {
            ptyChangeHandlers = new HashMap<String, NodePropertyChangeHandler>();
        }
        // One handler per property name; registering again replaces the older handler.
        ptyChangeHandlers.put(ptyName, handler);
    }

    /**
     * Retrieves a property change handler for given property name.
     * 
     * @param ptyName property name
     * @return a {@link NodePropertyChangeHandler} handler
     */
    public NodePropertyChangeHandler getNodePtyChangeHandler(String ptyName)
    {
        return ptyChangeHandlers != null ? ptyChangeHandlers.get(ptyName) : null;
    }

    public void setEditor(AppEditor editor)
    {
        _editor = (GuiAppEditor) editor;
    }

    public GuiAppEditor getEditor()
    {
        return _editor;
    }

    public void setPropertySheet(PropertySheet ps)
    {
        _propertySheet = ps;
    }

    /**
     * Called after the <code>PropertySheet</code> instance associated with this form is set.
     */
    public void afterSetup()
    {
    }

    public void setDisplayTypeListener(DisplayTypeListener dtl)
    {
        _displayTypeListener = dtl;
    }

    /**
     * Return the help context for this form.
     */
    public String getHelpContext()
    {
        return _helpContext;
    }

    /**
     * Indicates that this form is complete.
     * 
     * @param complete
     */
    public void setComplete(boolean complete)
    {
        if (_propertySheet != null) {
            _propertySheet.setPageComplete(complete);
        }
    }

    public boolean isComplete()
    {
        return true;
    }

    /**
     * Commits any pending changes
     */
    public void commit()
    {
        if (_log.isDebugEnabled()) {
            _log.debug("commit");
        }
        finishedWithComps(COMMIT);
    }

    /**
     * Aborts any pending changes
     */
    public void cancel()
    {
        if (_log.isDebugEnabled()) {
            _log.debug("cancel");
        }
    }

    public Control getDisplayTypeSelector(Composite parent)
    {
        if (_displayTypeSelector != null) {
            return _displayTypeSelector;
        }

        _displayTypeSelector = new Combo(parent, SWT.READ_ONLY);
        _displayTypeSelector.setItems(DISPLAY_TYPES);
        _displayTypeSelector.select(_displayType);
        _displayTypeSelector.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // The new selection is only taken when a listener is attached; without one,
                // changing the combo has no effect.
                if (_displayTypeListener != null) {
                    _displayType = _displayTypeSelector.getSelectionIndex();
                    _displayTypeListener.displayTypeChanged(_displayType);
                    displayTypeChanged();
                }
            }
        });
        return _displayTypeSelector;
    }

    /**
     * Indicates that the display type (view/edit) has been changed. The panel is recreated, the
     * model reset, and the bean value set. Subclasses with special tables will want to override
     * this method and only call the super if they are not on their special table.
     */
    public void displayTypeChanged()
    {
        resetModel();

        // Recreate the panel and set the bean value
        createPanel();
        if (_baseNode != null) {
            setBeanValueModel(_baseNode);
        }
    }

    public void setBlankDisplay()
    {
        resetModel();
        createBlankPanel();
    }

    public void setDisplayType(int displayType)
    {
        _displayType = displayType;
        if (_displayTypeSelector != null) {
            _displayTypeSelector.select(displayType);
            displayTypeChanged();
        }
    }

    public int getDisplayType()
    {
        return _displayType;
    }

    public void setFieldFilter(int filter)
    {
        _fieldFilter = filter;
    }

    public int getFieldFilter()
    {
        return _fieldFilter;
    }

    public boolean isImporting()
    {
        if ((_fieldFilter & FILTER_IMPORT) != 0) {
            return true;
        }

        return false;
    }

    public boolean setObject(BaseNode node)
    {
        return setObject(node, false);
    }

    /**
     * Sets the object for which the form is editing properties.
     * 
     * @return true if the object was actually changed (i.e. it was not set before) or the incarnation
     * of the element changed.
     */
    public boolean setObject(BaseNode node, boolean forceUpdate)
    {
        if (node == _baseNode) {

            // If the incarnation has changed (or an update is forced), the
            // bean value holder needs to be set again. In edit mode it is
            // cleared first so the value holder sees a change.
            // TODO create a method refresh on the components instead
            if (node.getIncarnation() == _incarnation[_displayType] && !forceUpdate) {
                return false;
            }

            // In editable mode the holder is first set to null, so the holder sees a change even
            // when the same node is set again.
            if (_displayType == DISPLAY_EDIT) {
                setBeanValueModel(null);
            }
            // Fall though below
        }

        _incarnation[_displayType] = node.getIncarnation();

        setOnlyObject(node);

        setBeanValueModel(_baseNode);

        if (needsCreatePanelOnSetObject() || _panelIsBlank) {
            createPanel();
        }

        updatePtyChangeHandlers(node);
        return true;
    }

    /**
     * Equivalent to {@link AbstractForm#setObject(BaseNode)} except that it does not touch the
     * property change node handlers.
     * 
     * @param node the object being edited
     */
    public void setOnlyObject(BaseNode node)
    {
        _baseNode = node;
    }

    protected void updatePtyChangeHandlers(BaseNode node)
    {
        if (ptyChangeHandlers == null) {
            return;
        }
        Set<Map.Entry<String, NodePropertyChangeHandler>> set = ptyChangeHandlers.entrySet();
        // Each handler is told which node it now works on.
        for (Map.Entry<String, NodePropertyChangeHandler> entry : set) {
            entry.getValue().setEditedNode(node);
        }
    }

    protected boolean needsCreatePanelOnSetObject()
    {
        return false;
    }

    /**
     * Resets/creates value model objects
     */
    private void resetModel()
    {
        // Make sure the old comps are "done"
        finishedWithComps(!COMMIT);

        _beanValueModel = new ValueHolder();
        _beanAdapter = new BeanAdapter(_beanValueModel);
    }

    /**
     * Notifies all the components that are the endpoint of value models so they can "clean up" - in
     * some cases by committing the data
     * 
     * @param commit
     */
    private void finishedWithComps(boolean commit)
    {
        int len = _compsToFix.size();
        for (int i = 0; i < len; i++) {
            // Only text adaptors are added to this list, and the cast relies on that; combo,
            // button, list and radio adaptors are never cleaned up here.
            TextAdaptor textAdaptor = ((TextAdaptor) _compsToFix.get(i));
            // If it has a buffered value model, commit
            BufferedValueModel bvm = textAdaptor.getBufferedValueModel();
            if (bvm != null) {
                // A buffer with pending input is committed to the node or flushed; every buffer is
                // then released.
                if (bvm.isBuffering()) {
                    if (commit) {
                        bvm.commit();
                    } else {
                        bvm.flush();
                    }
                }

                bvm.release();
            }
        }

        // The model fields are nulled, so after commit or dispose getFieldModel fails until
        // resetModel runs again.
        _compsToFix = new ArrayList();
        _beanAdapter = null;
        _beanValueModel = null;
    }

    /**
     * Sets the bean value model to the object. If the outer panel has not been created (and no
     * panel was set manually), nothing is done.<p>
     */
    public void setBeanValueModel(BaseNode node)
    {
        // If the outer panel has not been created yet DO NOT
        // PROCEED WITH SETTING THE BEAN VALUE
        if (_outerPanel != null || _panelManuallySet) {
            // The flag is set around setValue so the listeners in getFieldModel treat the
            // resulting events as loading, not as user edits.
            _settingObject = true;
            _beanValueModel.setValue(node);
            _settingObject = false;
        }
    }

    /** @return Returns the object. */
    public BaseNode getObject()
    {
        return _baseNode;
    }

    /** @return Returns the propertyChangeAction. */
    public TreeActionComposite getPropertyChangeAction()
    {
        return _propertyChangeAction;
    }

    /** @param propertyChangeAction The propertyChangeAction to set. */
    public void setPropertyChangeAction(TreeActionComposite propertyChangeAction)
    {
        _propertyChangeAction = propertyChangeAction;
    }

    /** @return Returns the propertyChangeNode. */
    public BaseNode getPropertyChangeNode()
    {
        return _propertyChangeNode;
    }

    /** @param propertyChangeNode The propertyChangeNode to set. */
    public void setPropertyChangeNode(BaseNode propertyChangeNode)
    {
        _propertyChangeNode = propertyChangeNode;
    }

    public void setUseScrollPanel(boolean useScroll)
    {
        _useScrollPanel = useScroll;
    }

    public boolean isUseScrollPanel()
    {
        return _useScrollPanel;
    }

    /**
     * @return the primary panel for this form containing all the object editing values. As a side
     * effect calls createPanel if the outer panel has not yet been created.
     */
    public Composite getPanel(Composite parent)
    {
        // The outer panel is created once; later rebuilds only replace the inner panel.
        if (_outerPanel == null) {
            // The initial scrolled composite is only needed one time,
            // the sub comps are changed later
            if (isUseScrollPanel()) {
                _outerPanel = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
                ScrolledComposite sc = (ScrolledComposite) _outerPanel;
                sc.setExpandHorizontal(true);
                sc.setExpandVertical(true);

                // Add a listener so we know when the client area is resized
                // so we can recompute the minimum size.
                _outerPanel.addListener(SWT.Resize, new Listener()
                {
                    public void handleEvent(Event e)
                    {
                        // In this case we don't try to create the panel here,
                        // it is created elsewhere
                        if (_innerPanel == null) {
                            return;
                        }
                        computePanelSize();
                    }
                });
            } else {
                _outerPanel = new Composite(parent, SWT.NONE);
                _outerPanel.setLayout(new GridLayout(1, false));
            }
            _outerPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
            createPanel();

            // If we had a bean value model set up before (i.e.
            // we were buffering changes), then reset
            // the value holder here.
            if (_baseNode != null) {
                setBeanValueModel(_baseNode);
            }

        } // fall through to layout the scroll pane
        // For some reason, this is needed to make this work
        // even if the panel is not being created/recreate
        computePanelSize();
        return _outerPanel;
    }

    public Point computeSize(int width, int height)
    {
        // This is necessary to override the panel size for the
        // wizard
        return _outerPanel.computeSize(width, height);
    }

    /**
     * This method is called by subclasses to deal with the scroll pane when modifications are made
     * to the inner pane.<p>
     */
    public void computePanelSize()
    {
        // Guards against re-entry, because setMinSize can resize the scrolled composite and fire
        // the Resize listener again.
        if (_inComputeSize) {
            return;
        }

        if (isUseScrollPanel()) {
            _inComputeSize = true;
            try {
                Rectangle clientArea = _outerPanel.getClientArea();
                // This may be needed because the composite is not initially sized
                int width = (clientArea.width == 0) ? 300 : clientArea.width - 20;
                Point size = _innerPanel.computeSize(width, SWT.DEFAULT, true);
                ScrolledComposite sc = (ScrolledComposite) _outerPanel;
                sc.setMinSize(size);
            } finally {
                _inComputeSize = false;
            }
        }
    }

    public void setCurrentPanel(Composite panel)
    {
        _panelManuallySet = true;
        _currentlyPopulatingPanel = panel;
    }

    public Composite getCurrentPanel()
    {
        return _currentlyPopulatingPanel;
    }

    /**
     * Use this message wrapper if the dialog is changed to a new dialog that has the new message
     * wrapper in it.
     */
    public void setCurrentMessageWrapper(IDialogMessage messageWrapper)
    {
        _messageWrapper = messageWrapper;
    }

    /**
     * Creates the inner panel inside the _outerPanel and populates it through setupPanel. Does
     * nothing until the _outerPanel has been created.
     */

    private void createPanel()
    {
        _panelIsBlank = false;
        createPanel(!BLANK);
    }

    private void createBlankPanel()
    {
        _panelIsBlank = true;
        createPanel(BLANK);
    }

    private void createPanel(final boolean blank)
    {
        // Nothing is built before getPanel creates the outer panel; getPanel then calls this
        // again.
        if (_outerPanel == null) {
            return;
        }

        // Delete the previous one
        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                if (_innerPanel != null) {
                    _innerPanel.dispose();
                }
                _innerPanel = new Composite(_outerPanel, SWT.NONE);

                // Key the entire panel with this class - so we can use
                // the setBackground /setForeground method to adjust to the
                // desired form
                _innerPanel.setData(AbstractForm.this.getClass());

                if (isUseScrollPanel()) {
                    ScrolledComposite sc = (ScrolledComposite) _outerPanel;
                    sc.setContent(_innerPanel);
                } else {
                    _innerPanel.setLayoutData(new com.valtano.gui.eclipse.GridData(
                            GridData.FILL_BOTH));
                }
                GridLayout gl = new GridLayout();
                gl.numColumns = ALLW;
                _innerPanel.setLayout(gl);

                // Until this is finished then all the sub composites
                // will be
                // added to the inner panel
                _currentlyPopulatingPanel = _innerPanel;

                if (!blank) {
                    addSeparator();
                    setupPanel();
                }

                // These need to be in this order for the minimum
                // size to be calculated correctly
                computePanelSize();
                _outerPanel.layout(true, true);
            }
        });
    }

    /**
     * Makes the given button toggle the visibility of the advanced properties panel.
     */
    protected void setupAdvancedButton(Button button)
    {
        _advancedButton = button;
        _advancedButton.setText(Messages.AbstractForm_ShowMore);
        _advancedButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Requires addAdvancedPanel to have run first, or _advancedProps is null.
                if (_advancedProps.isVisible()) {
                    GuiUtils.setControlVisible(_advancedProps, false);
                    _advancedButton.setText(Messages.AbstractForm_ShowMore);
                    // Copy the size change up to the button
                    _advancedButton.pack();
                } else {
                    GuiUtils.setControlVisible(_advancedProps, true);
                    _advancedButton.setText(Messages.AbstractForm_Showless);
                    _advancedButton.pack();
                }
                // Showing or hiding the advanced panel changes the content height, so the scroll
                // minimum is recomputed.
                computePanelSize();
            }
        });
    }

    /**
     * Adds the initially hidden advanced properties panel and populates it through
     * setupAdvancedPanel.
     */
    public void addAdvancedPanel()
    {
        // The caller's current panel is saved so later fields go back into it after the advanced
        // fields are added.
        Composite savePanel = _currentlyPopulatingPanel;
        _advancedProps = addSubPanel(ALLW, ALLW, null, SWT.NONE);
        GuiUtils.setControlVisible(_advancedProps, false);

        _currentlyPopulatingPanel = _advancedProps;
        switchToAdvanced();
        setupAdvancedPanel();

        switchFromAdvanced(savePanel);
    }

    public Composite switchToAdvanced()
    {
        _currentlyPopulatingPanel = _advancedProps;
        return _advancedProps;
    }

    public void switchFromAdvanced(Composite prev)
    {
        _currentlyPopulatingPanel = prev;
    }

    /**
     * Sets up the "standard" advanced form. Note this should not be doing any button disabling, that
     * should be done in a "setTableButtons" method.
     */
    public void setupAdvancedPanel()
    {
    }

    protected boolean hasAdvancedButton()
    {
        return true;
    }

    protected Control addTitle(String text)
    {
        return addTitlew(text, TITLEW);
    }

    protected Control addTitlew(String text, int w)
    {
        return addTitleAw(text, null, SWT.BEGINNING, w);
    }

    protected Control addTitlewRight(String text, int w)
    {
        return addTitleAw(text, null, SWT.END, w);
    }

    protected Control addTitlewRight(String normal, String bold, int w)
    {
        return addTitleAw(normal, bold, SWT.END, w);
    }

    protected Control addTitlewFill(String text, int w)
    {
        return addTitleAw(text, null, SWT.BEGINNING, w, FILL);
    }

    protected Control addTitlewFill(Composite c, String text)
    {
        return addTitleAw(c, text, null, SWT.BEGINNING, 1, FILL);
    }

    protected Control addTitlewFill(Composite c, String text, int w)
    {
        return addTitleAw(c, text, null, SWT.BEGINNING, w, FILL);
    }

    protected Control addTitlewFill(String normal, String bold, int w)
    {
        return addTitleAw(normal, bold, SWT.BEGINNING, w, FILL);
    }

    protected Control addTitlewFill(Composite c, String normal, String bold, int w)
    {
        return addTitleAw(c, normal, bold, SWT.BEGINNING, w, FILL);
    }

    protected Control addTitlewFillRight(String text, int w)
    {
        return addTitleAw(text, null, SWT.END, w, FILL);
    }

    protected Control addTitlewFillRight(Composite c, String text)
    {
        return addTitleAw(c, text, null, SWT.END, 1, FILL);
    }

    protected Control addTitlewFillRight(String normal, String bold, int w)
    {
        return addTitleAw(normal, bold, SWT.END, w, FILL);
    }

    protected Control addTitlewFillRight(Composite c, String normal, String bold, int w)
    {
        return addTitleAw(c, normal, bold, SWT.END, w, FILL);
    }

    protected Control addTitleA(String text, int alignment)
    {
        return addTitleAw(text, null, alignment, TITLEW);
    }

    /**
     * Add a title that is a combination of a regular string and bolded string.
     * 
     * @param normal string for the title-colored part
     * @param bold string for the bolded part
     * @param w width
     */
    protected Control addTitleAw(String normal, String bold, int alignment, int w)
    {
        return addTitleAw(normal, bold, alignment, w, !FILL);
    }

    protected Control addTitleAw(String normal, String bold, int alignment, int w, boolean fill)
    {
        return addTitleAw(_currentlyPopulatingPanel, normal, bold, alignment, w, fill, VCENTER);
    }

    protected Control addTitleAw(Composite c, String normal, String bold, int alignment, int w,
            boolean fill)
    {
        return addTitleAw(c, normal, bold, alignment, w, fill, VCENTER);
    }

    protected Control addTitleAw(Composite parent, String normal, String bold, int alignment, int w,
            boolean fill, boolean vCenter)
    {
        Control control;

        // Load the title color from the theme on first use
        if (_titleColor == null) {
            _titleColor = ThemeServiceUtils.getColorFromThemeService(FORM_TITLE_KEY);
        }
        
        if (bold != null) {
            StyledText st = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
            st.setBackground(parent.getBackground());
            // Only the normal part gets the title color, and only when the bold part is not empty.
            st.setText(normal + bold);
            StyleRange normalStyle = new StyleRange();
            normalStyle.start = 0;
            normalStyle.length = normal.length();
            normalStyle.foreground = _titleColor;
            if (bold.length() > 0) {
                st.setStyleRange(normalStyle);
            }
            control = st;
        } else {
            Label l = new Label(parent, SWT.WRAP);
            l.setText(normal);
            control = l;
        }

        com.valtano.gui.eclipse.GridData c = new com.valtano.gui.eclipse.GridData();
        if (vCenter) {
            c.verticalAlignment = SWT.CENTER;
        } else {
            c.verticalAlignment = SWT.BEGINNING;
        }
        c.horizontalSpan = w;
        c.grabExcessHorizontalSpace = false;
        if (fill) {
            c.horizontalAlignment = SWT.FILL;
        } else {
            c.horizontalAlignment = alignment;
        }

        control.setLayoutData(c);
        return control;
    }

    protected void addBoldw(Composite c, String text, int w)
    {
        Control st = GuiUtils.createBoldLabel(c, text);
        com.valtano.gui.eclipse.GridData gd = new com.valtano.gui.eclipse.GridData(SWT.FILL,
                SWT.BEGINNING, true, false);
        gd.horizontalSpan = w;
        st.setLayoutData(gd);
    }

    protected void addLabelw(String text, int w)
    {
        addLabelw(_currentlyPopulatingPanel, text, w);
    }

    protected void addLabelw(Composite c, String text, int w)
    {
        Label label = new Label(c, SWT.WRAP);
        label.setBackground(c.getBackground());
        label.setText(text);
        com.valtano.gui.eclipse.GridData gd = new com.valtano.gui.eclipse.GridData(SWT.FILL,
                SWT.FILL, true, true);
        gd.horizontalSpan = w;
        label.setLayoutData(gd);
    }

    protected void addLinkw(String text, int w, Listener l)
    {
        addLinkw(_currentlyPopulatingPanel, text, w, l);
    }

    protected void addLinkw(Composite c, String text, int w, Listener l)
    {
        Link link = new Link(c, SWT.WRAP);
        link.setText(text);
        link.addListener(SWT.Selection, l);

        com.valtano.gui.eclipse.GridData gd = new com.valtano.gui.eclipse.GridData(SWT.FILL,
                SWT.BEGINNING, true, false);
        gd.horizontalSpan = w;
        link.setLayoutData(gd);
    }

    /**
     * Adds a horizontal separator.
     * 
     * @return the separator label
     */
    protected Control addSeparator()
    {
        // Do not use Separator since it does not work if
        // there is no height
        Label label = new Label(_currentlyPopulatingPanel, SWT.NONE);
        label.setText(" ");
        addFieldwh(label, ALLW, 1);
        return label;
    }

    /**
     * Adds a field, performs layout
     * 
     * @param comp
     * @param w
     */
    protected void addFieldw(Control comp, int w)
    {
        addFieldwh(comp, w, 1);
    }

    /**
     * Adds a field, performs layout
     * 
     * @param comp
     * @param w
     * @param h
     */
    protected void addFieldwh(Control comp, int w, int h)
    {
        com.valtano.gui.eclipse.GridData c = new com.valtano.gui.eclipse.GridData();
        c.grabExcessHorizontalSpace = true;
        c.horizontalAlignment = SWT.FILL;
        c.horizontalSpan = w;
        c.verticalSpan = h;
        comp.setLayoutData(c);
    }

    protected void addFieldwNoFill(Control comp, int w)
    {
        addFieldwNoFill(comp, w, 1);
    }

    protected void addFieldwNoFill(Control comp, int w, int alignment)
    {
        com.valtano.gui.eclipse.GridData c = new com.valtano.gui.eclipse.GridData();
        c.horizontalAlignment = alignment;
        c.grabExcessHorizontalSpace = false;
        c.horizontalSpan = w;
        c.verticalSpan = 1;
        comp.setLayoutData(c);
    }

    protected Composite addSubPanel(int colsInParent)
    {
        return addSubPanel(colsInParent, 1, null);
    }

    protected Composite addSubPanel(int columnInParent, int colsInChild, String title)
    {
        return addSubPanel(columnInParent, colsInChild, title, SWT.BORDER);
    }

    protected Composite addSubPanel(int columnInParent, int colsInChild, String title, int swtOptions)
    {
        Composite panel;
        if (title != null) {
            panel = new Group(_currentlyPopulatingPanel, SWT.NONE);
            ((Group) panel).setText(title);
        } else {
            panel = new Composite(_currentlyPopulatingPanel, swtOptions);
        }

        panel.setLayout(new GridLayout(colsInChild, false));

        com.valtano.gui.eclipse.GridData gd = new com.valtano.gui.eclipse.GridData(SWT.FILL,
                SWT.FILL, true, false);
        gd.horizontalSpan = columnInParent;
        panel.setLayoutData(gd);

        return panel;
    }

    /**
     * Returns a value model bound to the named property of the edited node. Changes of its value
     * are turned into property change actions.
     */
    protected ValueModel getFieldModel(String propName)
    {
        // Each call adds one more listener to the property adapter for this property.
        final BeanAdapter beanAdapter = _beanAdapter;
        PropertyAdapter vm = beanAdapter.getPropertyAdapter(propName);

        vm.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                // Edits fired while the form itself pushes a new node into the bean value holder
                // are ignored, so loading an object never records property change actions; so
                // are undo and redo once the form is done with this adapter.
                if (_settingObject || beanAdapter != _beanAdapter) {
                    return;
                }

                if (!e.getPropertyName().equals("value")) {
                    return;
                }

                PropertyDescriptor prop = null;
                Object source = e.getSource();

                if (_log.isDebugEnabled()) {
                    _log.debug("propertyChange: " + AbstractForm.this.toString() + " source "
                            + source);
                }

                Object oldValue = e.getOldValue();
                Object newValue = e.getNewValue();

                // Does not seem to be a way to get a field to be really blank,
                // so we need to treat "" and null as the same
                if (oldValue != null && oldValue.equals("")) {
                    oldValue = null;
                }
                if (newValue != null && newValue.equals("")) {
                    newValue = null;
                }

                // Did the value actually change?
                if (Util.equalsWithNull(oldValue, newValue)) {
                    return;
                }

                PropertyAdapter ba = null;
                // Buffered fields report through the buffer, so the property adapter is taken from
                // the buffer's subject.
                if (source instanceof BufferedValueModel) {
                    BufferedValueModel bm = (BufferedValueModel) source;
                    ba = (PropertyAdapter) bm.getSubject();
                } else if (source instanceof PropertyAdapter) {
                    ba = (PropertyAdapter) source;
                } else {
                    Util.impossible("Unsupported obj on ChangeListener: " + source + " class: "
                            + source.getClass());
                }

                prop = ba.getPropertyDescriptor(_baseNode);

                if (prop.getWriteMethod() == null) {
                    Util.impossible("Unexpected read-only property: " + prop.getName() + " on: "
                            + _baseNode + " class: " + _baseNode.getClass());
                }

                BaseNode reportNode = _baseNode;
                if (_propertyChangeNode != null) {
                    reportNode = _propertyChangeNode;
                }

                // The label and the action carry the raw event values, not the normalized ones, so
                // a field cleared to "" is stored as "" rather than null.
                String label = NLS.bind(Messages.AbstractForm_ChangeTo, prop.getDisplayName(),
                        e.getNewValue());
                
                // TODO This might need to be in the nodeProperty map for 
                // the change handling in the super class (like the tableForm does -
                // or just deal with null newValue and oldValue in the changeHandler)
                final TreeActionCommon changeAction =
                    createPropValueChangeAction(label, reportNode, e.getOldValue(), e.getNewValue(),
                            prop.getName());

                // With a composite action set, the change is only queued and applied when that
                // composite runs; without one, it is applied to the node at once.
                if (_propertyChangeAction != null) {
                    _propertyChangeAction.add(changeAction);
                } else {
                    try {
                        changeAction.doAction();
                    } catch (Exception ex) {
                        // A failed direct change leaves the widgets out of step with the node, so
                        // the panel is rebuilt and the node loaded again.
                        _editor.showError(ex);
                        // Get the form synced up again...
                        displayTypeChanged();
                    }
                }

                // The subclass hook runs after the change was queued or applied, and also after a
                // failed direct change.
                AbstractForm.this.propertyChange(prop.getName(), e.getNewValue());
            }
        });

        return vm;
    }

    /**
     * Creates the action that applies a property change. A handler registered for the property
     * supplies the action if present, otherwise a property set action is created.
     */
    protected TreeActionCommon createPropValueChangeAction(String label, BaseNode node, Object oldValue,
            Object newValue, String ptyName)
    {
        // A registered handler takes over building the action for its property.
        NodePropertyChangeHandler ptyChangeActionProvider =
                getNodePtyChangeHandler(ptyName);
        if (ptyChangeActionProvider != null) {
            return ptyChangeActionProvider.getPropertyChangeAction(label, node, oldValue, newValue,
                    ptyName);
        }

        // A property set action, with old and new values so it can be undone.
        final TreeAction changeAction = node.getRuntime().createTreeAction(label, TreeAction.SET_PROPERTY);
        changeAction.setTargetNode(node);
        changeAction.setNewValue(newValue);
        changeAction.setOldValue(oldValue);
        changeAction.setPropName(ptyName);
        return changeAction;

    }

    /**
     * Subclasses may override. This is called after the propery change action is done. This could be
     * used to set derived properties.
     */
    protected void propertyChange(String propName, Object value)
    {

    }

    /**
     * A way to get the changed object, to be used after field changes have been made
     * 
     * @return a copy of the node with the pending edits applied, or the node itself if changes
     * are applied directly
     */
    protected BaseNode getWorkingCopy()
    {
        // If we don't have our own action list, we are doing it directly.
        if (_propertyChangeAction == null) {
            return _baseNode;
        }

        final TreeActionComposite cAction =
                new TreeActionComposite("Working copy action", _baseNode.getEditor());

        // Pending edits are replayed onto a clone so the edited node itself is not changed.
        BaseNode copy = (BaseNode) _baseNode.cloneNode(2);

        List edits = _propertyChangeAction.getEdits();
        int len = edits.size();
        for (int i = 0; i < len; i++) {
            TreeAction edit = (TreeAction) edits.get(i);

            final TreeAction changeAction = _baseNode.getRuntime().createTreeAction(
                    edit.getLabel(), TreeAction.SET_PROPERTY);
            changeAction.setTargetNode(copy);
            changeAction.setNewValue(edit.getNewValue());
            changeAction.setOldValue(edit.getOldValue());
            changeAction.setPropName(edit.getPropName());
            cAction.add(changeAction);
        }

        cAction.doAction(false);

        return copy;
    }

    protected Control getFieldComp(String propName, int type)
    {
        Composite parent = _currentlyPopulatingPanel;

        return getFieldComp(parent, propName, type);
    }

    protected Control getFieldComp(String propName, int type,
            IInputValidator validator)
    {
        Composite parent = _currentlyPopulatingPanel;

        return getFieldComp(parent, propName, type, validator);
    }

    protected Control getFieldComp(Composite parent, String propName, int type)
    {
        return getFieldComp(parent, propName, type, null);
    }

    /**
     * Places a field component related to the passed in property. Not all fields types work
     * properly with all options.
     */
    protected Control getFieldComp(Composite parent, String propName, int type,
            IInputValidator validator)
    {
        Control comp = null;
        ValueModel vm = getFieldModel(propName);

        switch (type) {
        case COMP_TEXT:
        case COMP_TEXT_READONLY:
        case COMP_TEXT_PASSWORD:
            int style = SWT.BORDER;
            // A read-only sheet shows every text read only
            if (type == COMP_TEXT_READONLY || _displayType == DISPLAY_READONLY) {
                style |= SWT.READ_ONLY;
            }
            Text text = new Text(parent, style);
            text.setData(propName);

            if (type == COMP_TEXT_PASSWORD) {
                text.setEchoChar('*');
            }

            GuiUtils.setTextColumns(text, TEXT_COLUMNS);
            comp = text;
            TextAdaptor textAdaptor = new TextAdaptor(text, vm, validator);
            _compsToFix.add(textAdaptor);
            break;

        case COMP_TEXT_AREA:
            text = new Text(parent, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
            text.setData(propName);
            comp = text;
            textAdaptor = new TextAdaptor(text, vm);
            _compsToFix.add(textAdaptor);
            break;

        case COMP_INTEGER:
            text = GuiUtils.createNumericText(parent);
            comp = text;
            textAdaptor = new IntegerAdaptor(text, vm);
            _compsToFix.add(textAdaptor);
            break;

        case COMP_BOOLEAN:
        case COMP_BOOLEAN_READONLY:
            style = SWT.CHECK;

            if (type == COMP_BOOLEAN_READONLY) {
                // The read-only checkbox takes no focus.
                style |= SWT.NO_FOCUS;
            }

            Button button = new Button(parent, style);
            // The button adaptor is not added to _compsToFix, so it is never released with the
            // text fields.
            new ButtonAdaptor(button, vm);
            button.setSize(10, 10);

            return button;

        default:
            Util.impossible("Invalid type: " + type);
            return null;
        }

        return comp;
    }

    /**
     * Returns a radio button related to the named property. The radio button should have a radio
     * value. The radio value for all the radio buttons corresponding to a property must be a unique
     * value.
     */
    protected Button getFieldRadio(Composite parent, String propertyName, Object radioValue)
    {
        ValueModel vm = getFieldModel(propertyName);
        Button btn = new Button(parent, SWT.RADIO);

        // getFieldModel dereferences the adapter, so vm is never null here.
        if (vm != null) {
            new RadioButtonAdaptor(btn, vm, radioValue);
        }

        return btn;
    }

    protected Control getFieldEditor(String propName,
            AbstractPropertyEditor editor)
    {
        // The editor also gets the holder of the whole node, not only the property model.
        editor.setTargetObjectValueModel(_beanValueModel);
        editor.setValueModel(getFieldModel(propName));
        return editor.getEditor();
    }

    /**
     * Note the setFields method in subclasses must put the values into the combo as well
     */
    protected Control getFieldCombo(String propName, Object[] values)
    {
        return getFieldCombo(propName, values, false);
    }

    protected Control getFieldCombo(String propName, Object[] values,
            boolean disableMouseWheel)
    {
        return getFieldComboAdaptor(propName, values, disableMouseWheel).getComboWidget();
    }

    protected ComboAdaptor getFieldComboAdaptor(String propName, Object[] values)
    {
        return getFieldComboAdaptor(propName, values, false);
    }

    protected ComboAdaptor getFieldComboAdaptor(String propName, Object[] values,
            boolean disableMouseWheel)
    {
        return getFieldComboAdaptor(_currentlyPopulatingPanel, propName, values, disableMouseWheel);
    }

    protected ComboAdaptor getFieldComboAdaptor(Composite parent, String propName, Object[] values,
            boolean disableMouseWheel)
    {
        Combo combo = new Combo(parent, SWT.READ_ONLY);

        GuiUtils.setCompWidth(combo, COMBO_WIDTH);

        // This does not actually set it, it a workaround
        // for the dreaded second event. We could probably also do this in the
        // TextAdapter,, (where it is used for setting all fields). Cannot do it
        // in the combo adapter because the initial set actually does something
        // and if this command is executed after the set, it will blow out the value
        combo.select(0);

        combo.setData(propName);

        if (disableMouseWheel) {
            disableMouseWheel(combo);
        }

        return new ComboAdaptor(combo, getFieldModel(propName), values);
    }

    protected void setControlText(Text control, String text)
    {
        if (text == null) {
            text = "";
        }
        control.setText(text);
        Event ev = new Event();
        // A Traverse event is sent so the text adaptor picks up text set in code the same way as
        // typed input.
        control.notifyListeners(SWT.Traverse, ev);
    }

    protected org.eclipse.swt.widgets.List getFieldList(String propName, Object[] values,
            List selectedValues)
    {
        org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(
                _currentlyPopulatingPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        GuiUtils.setCompWidth(list, COMBO_WIDTH);

        new ListAdaptor(list, getFieldModel(propName), values, selectedValues);
        return list;
    }

    // Vetoes mouse wheel events so scrolling over the combo box
    // does not change its value
    protected void disableMouseWheel(Combo combo)
    {
        combo.addListener(SWT.MouseVerticalWheel, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Cancelling the wheel event stops scrolling from changing the selection.
                event.doit = false;

            }
        });
    }

    /**
     * Pending text input is discarded, not committed, on dispose.
     */
    public void dispose()
    {
        finishedWithComps(!COMMIT);
    }

    public void attachMessageWrapper(IDialogMessage messageWrapper)
    {
        _messageWrapper = messageWrapper;
    }

    /**
     * Should be used only by subclasses when manual setting of the value model changes occur
     * 
     * @return the current bean adapter
     */
    public BeanAdapter getBeanAdapter()
    {
        return _beanAdapter;
    }

    protected static Color _titleColor;
}
