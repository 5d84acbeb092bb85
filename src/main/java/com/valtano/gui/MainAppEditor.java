/*
 * The application's editor: the one AppEditorImpl the program makes. It creates the runtime with
 * its node types, keeps the preference store, the navigators and the icon set, and finds the open
 * main node editors.
 */
package com.valtano.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BasePlugin;
import com.valtano.base.LoggerSupport;
import com.valtano.base.NodeTypeManager;
import com.valtano.base.SelectedNodeAndTree;
import com.valtano.util.AbstractBugReport;
import com.valtano.util.BugReport;

public class MainAppEditor extends AppEditorImpl
{
  protected IPreferenceStore _preferenceStore;

  // Navigator info by viewer id
  protected Map<String, NavigatorInfo> _navigators = new HashMap<>();

  @Override
  protected void initIconManager()
  {
    super.initIconManager();
    _iconManager.setImagesDir("icons/nodes");
    // Icon numbers of the node types: a main node, an element, and their "new" forms
    _iconManager.setIconNumberMap(new String[][] { { "map" }, { "element" },
      { "map", "new" }, { "element", "new" } });
  }

  /**
   * The logging that the Logger preference page keeps applies from the start.
   */
  @Override
  protected void init()
  {
    LoggerSupport.setupLogging(this);
  }

  @Override
  protected void createRuntime()
  {
    _runtime = new AppRuntimeImpl(this);
    // The forms of the nodes: a main node's name is its file's, an element's name can be edited
    setFormClassForClass(BaseMainNodeImpl.class, BaseNodeForm.class);
    setFormClassForClass(BaseNodeImpl.class, BaseNodeEditForm.class);
  }

  /**
   * Gives every node type its GUI handler and makes the new wizards; needs the workbench.
   */
  @Override
  public void createEditorNodeTypes()
  {
    NodeTypeManager ntm = getRuntime().getNodeTypeManager();
    BaseTypeNodeGuiHandler.setupAllTypes(ntm);
    BaseTypeNodeGuiHandler.setupAllTypesFinish(ntm);
  }

  @Override
  public IPreferenceStore getPreferenceStore()
  {
    if (_preferenceStore == null)
    {
      _preferenceStore =
        new ScopedPreferenceStore(InstanceScope.INSTANCE, getPluginId());
    }
    return _preferenceStore;
  }

  @Override
  public String getPluginId()
  {
    return BasePlugin.ID;
  }

  @Override
  public String getDocPluginId()
  {
    return getPluginId();
  }

  @Override
  public AbstractUIPlugin getPlugin()
  {
    return GuiPlugin.getDefault();
  }

  @Override
  public String getVersion()
  {
    return Platform.getBundle(getPluginId()).getVersion().toString();
  }

  /**
   * All changes go to the workspace's undo context, the one that the navigator's undo and redo
   * (UndoRedoActionProvider) and the resource refactorings use.
   */
  @Override
  public IUndoContext getCurrentUndoContext()
  {
    return ResourcesPlugin.getWorkspace().getAdapter(IUndoContext.class);
  }

  @Override
  public AbstractBugReport createSupportRequest()
  {
    return new BugReport(this, null);
  }

  @Override
  public BugReport createBugReport(IStatus status)
  {
    return new BugReport(this, status);
  }

  @Override
  public CommonNavigator getNavigator()
  {
    return getNavigator(NAVIGATOR_ID_RCP);
  }

  @Override
  public CommonNavigator getNavigator(String navigatorId)
  {
    IWorkbenchPage page = getWorkbenchPage();
    IViewPart view = page == null ? null : page.findView(navigatorId);
    return view instanceof CommonNavigator ? (CommonNavigator)view : null;
  }

  @Override
  public NavigatorInfo getNavigatorInfo(String id)
  {
    return _navigators.get(id);
  }

  @Override
  public NavigatorInfo getCurrentNavigatorInfo()
  {
    return getNavigatorInfo(NAVIGATOR_ID_RCP);
  }

  /**
   * Makes the navigator's tree adaptor once its view exists; null until then.
   */
  @Override
  public NavigatorInfo initNavigator(String id)
  {
    NavigatorInfo ni = _navigators.get(id);
    CommonNavigator cn = getNavigator(id);
    if (ni != null || cn == null || cn.getCommonViewer() == null)
    {
      return ni;
    }
    ni = new NavigatorInfo();
    ni._viewerId = id;
    ni._cn = cn;
    ni._perspectiveId = getWorkbenchPage().getPerspective().getId();
    ni._navTreeAdaptor =
      new NavigatorTreeAdaptorImpl(cn.getCommonViewer(), this, id, 0);
    ni._navDoubleClickListener = event -> {
      Object o = ((IStructuredSelection)event.getSelection()).getFirstElement();
      if (o instanceof BaseNode)
      {
        BaseNode node = (BaseNode)o;
        ((GuiHandler)node.getBaseTypeNode().getGuiHandler()).doDoubleClick(
          getNavigatorInfo(id)._navTreeAdaptor, node);
      }
      else if (o instanceof IFile)
      {
        openResource((IFile)o);
      }
    };
    cn.getCommonViewer().addDoubleClickListener(ni._navDoubleClickListener);
    ni._navSelectionListener = event -> {
      IStructuredSelection sel = (IStructuredSelection)event.getSelection();
      getPartActions().setupActions(cn, sel);
      if (sel.getFirstElement() instanceof BaseNode)
      {
        ((MainWindowActions)getWindowActions()).hookEditActions(cn.getSite());
      }
    };
    cn.getCommonViewer().addSelectionChangedListener(ni._navSelectionListener);
    _navigators.put(id, ni);
    // Here and not in partOpened: a navigator that the workbench restores opens before we listen
    getWindowActions().hookActions(cn.getSite());
    return ni;
  }

  @Override
  public IEditorPart findOpenEditor(BaseMainNode node)
  {
    IWorkbenchPage page = getWorkbenchPage();
    if (page == null)
    {
      return null;
    }
    for (IEditorReference ref : page.getEditorReferences())
    {
      IEditorPart part = ref.getEditor(false);
      if (part instanceof MainNodeEditor
        && ((MainNodeEditor)part).getMainNode() == node)
      {
        return part;
      }
    }
    return null;
  }

  @Override
  public boolean isOpen(BaseNode item)
  {
    return findOpenEditor(item.getMainNode()) != null;
  }

  @Override
  public void refreshMainNode(BaseMainNode node)
  {
    IEditorPart part = findOpenEditor(node);
    if (part != null)
    {
      ((MainNodeEditor)part).refresh();
    }
    CommonNavigator cn = getNavigator();
    if (cn != null)
    {
      cn.getCommonViewer().refresh(node.getResource());
    }
  }

  @Override
  public void partOpened(IWorkbenchPart part)
  {
    if (part instanceof SelectedNodeAndTree)
    {
      getWindowActions().hookActions(part.getSite());
    }
  }

  @Override
  public void partClosed(IWorkbenchPart part)
  {
    super.partClosed(part);
    if (part instanceof CommonNavigator)
    {
      _navigators.remove(part.getSite().getId());
    }
  }
}
