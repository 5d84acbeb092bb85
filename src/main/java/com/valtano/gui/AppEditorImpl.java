package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorApi;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BasePlugin;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Cap;
import com.valtano.base.DependencyManager;
import com.valtano.base.EditorJob;
import com.valtano.base.Environment;
import com.valtano.base.IBaseTree;
import com.valtano.base.ImportExportContext;
import com.valtano.base.ModifiedListener;
import com.valtano.base.PasteException;
import com.valtano.base.PropertyResultListener;
import com.valtano.base.RunnableWithProgressMonitor;
import com.valtano.base.SelectedNodeAndTree;
import com.valtano.base.TreeActionComposite;
import com.valtano.util.BugReport;
import com.valtano.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.operations.IOperationApprover;
import org.eclipse.core.commands.operations.IOperationApprover2;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.undo.DeleteResourcesOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of the GUI application editor.
 */

public abstract class AppEditorImpl implements GuiAppEditor, IPartListener
{
  private static final Logger _log = LoggerFactory
    .getLogger(AppEditorImpl.class);

  // True if our license has failed
  protected boolean _licenseFailed;

  protected AppEditorApi _appEditorApi;

  /**
   * Set once by setWindow; getShell, getWorkbenchPage, the clipboard and the part listener all go
   * through it, so each of them returns null or does nothing until a window has been supplied.
   */
  protected IWorkbenchWindow _window;

  // Is the application running in stand-alone mode
  protected boolean _standalone;

  // Clipboard handling
  protected Clipboard _clipboard;
  // 1 for a cut (move), 2 for a copy
  protected int _clipboardAction;
  // This is the TreeActionComposite in use when a cut is used,
  // in case a paste does not happen
  protected TreeActionComposite _clipboardDeleteAction;

  protected Clipboard _systemClipboard;

  // Actions that are associated with the workbench
  protected AppWindowActions _windowActions;

  // The actions associated with the current part
  protected AppPartActions _partActions;

  // Manage all the icons
  protected IconManager _iconManager;

  /**
   * Fallback monitor: getModalProgressMonitor returns it when no progress dialog is running, and
   * it is handed to ModalContext.run when the task runs forked without a visible dialog.
   */
  protected IProgressMonitor _nullProgressMonitor;

  /**
   * Holds the monitor of the progress dialog that is running, set from inside the progress
   * runnable. It is a plain field shared by all threads, and it is cleared in
   * showWaitCursorWhileProgress once the calling thread has no progress-monitor depth left.
   */
  protected IProgressMonitor _modalProgressMonitor;
  /**
   * Name of the task running under the current modal progress. Nested calls save it and restore it
   * in a finally block, so an inner task name does not outlive its call.
   */
  protected String _modalTaskName;

  /**
   * Starts false and is reset to false by closeWorkspace. While false, showWaitCursorWhileProgress
   * outside a modal context runs the task directly, with the counters raised but no progress
   * dialog.
   */
  protected boolean _showProgressDialogs;

  // Adds undo/redo functionality
  protected IOperationHistory _operationHistory;
  /**
   * Created once by setWindow and added to the workbench operation history, where it approves
   * every execute, undo and redo; dispose removes it and sets it back to null.
   */
  protected IOperationApprover _operationApprover;

  // Maps the Class of an object to the Class of the form that edits it
  protected Map _formMap;

  // For finding commands to invoke
  protected ICommandService _commandService;

  // Controls whether updates to the GUI happen (e.g. dirty fired).
  // This
  // is used during an import or a re-initProperty or something like
  // that that is in between transactions, or generally when the user
  // is not
  // looking. This is a count and can be nested.
  // This must be inheritable thread local so that all child threads
  // will be suppressed also.
  private InheritableThreadLocal<ThreadContext> _threadLocal;

  /**
   * Lazily built cache of the node types whose isShouldCreateNewWizard is true, used by
   * addNewWizards(MenuManager). closeWorkspace sets it to null so the next menu rebuild reads the
   * type manager again.
   */
  protected List _newTypes;

  /**
   * Supplied by a subclass's createRuntime or by setRuntime. The bundle listener treats a null
   * runtime as closing and ignores events while it is null.
   */
  protected AppRuntime _runtime;

  // Any listeners that want to know when a node is modified
  // key is node and value is ModifiedLister
  protected Map<BaseMainNode, ModifiedListener> _modifiedListeners;

  /**
   * Kept if setDependencyManager ran before construction finishes, otherwise created by
   * createDependencyManager; closeWorkspace disposes it and sets it to null.
   */
  protected DependencyManager _dependencyManager;

  /**
   * Taken from the resources bundle and used only to add and remove the bundle listener; dispose
   * nulls both fields after removing the listener.
   */
  protected BundleContext _bundleContext;
  protected BundleListener _bundleListener;

  // These are the exec statuses for the most recent run
  protected Map<BaseMainNode, BaseExecutionStatus> _execStatusMap;

  /**
   * When non-null, every later constructor call reports the failure and throws instead of building
   * an editor.
   */
  public static Throwable _deadEditorException;
  /**
   * Text appended to the error dialog and to the exception thrown by the constructor while
   * _deadEditorException is set.
   */
  protected static String _deadEditorMessage;
  /**
   * Guards against a second error dialog if construction is re-entered on the same thread while
   * the first dialog is still open; the lock on AppEditorHelper.class is reentrant, so it does not
   * block that thread.
   */
  protected static boolean _reportingDeadFailure;
  public static final String _startFailedMessage = "Failed to start Data Transformer Designer";

  // Variables for testing

  public static String _testName;
  /**
   * These flags are reset by resetTest; nothing in this class reads them.
   */
  public static boolean _testNameExpected;
  public static boolean _testNameCancel;
  public static boolean _testNameAsked;
  // Count of number of name questions, for repeated tests
  public static int _testNameCount;

  // For debugging only, so we can call wait in the same location
  // each time through the test
  public static boolean _testWaitDebug;

  // The last message shown in test mode
  public static String _testModeMessage;
  /**
   * Together with _testModeMessage, these are filled by logAndHandleTest in batch test mode and by
   * showQuestion, and cleared by resetTestErrors.
   */
  public static int _testModeSeverity;
  public static boolean _testModeQuestionAnswer;
  public static Throwable _testModeException;

  /**
   * Holds the composite dialog between its creation and the return of open, so a test can reach it
   * while it is showing.
   */
  public static Dialog _testDialog;

  // This is used to resolve missing nodes in test mode.
  // If the key is not present in this map, then the resolution
  // of the file will fail (and throw an exception).
  //
  // It is keyed by the file name (the file to be resolved)
  public static Map<String, BaseMainNode> _testResolveNode;

  // Set this TRUE if a resolve missing node call is expected and should
  // return null - in which case it returns null and logs a debug message
  // rather than throwing an impossible exception.
  public static boolean _testResolveNodeExpectMiss;

  // Special bit to use in options to count the progress monitor depth
  public static final int WAIT_PROGRESS_MONITOR = 0x10000;

  /**
   * Enablement flags set through setCommandEnabled. The map is concurrent because callers may be
   * on any thread, and it is separate from the enablement of the workbench Command objects.
   */
  private Map<String, Boolean> _cmdState;

  /**
   * Optional hook that showCompositeDialog calls just before opening the dialog, outside batch
   * test mode.
   */
  private CompositeDialogOpenListener _dialogOpenListener;

  /**
   * Scratch slot that carries a value out of a runnable run on the display thread back to the
   * caller. getClipboardNode and getClipboardText set it back to null once they have read it.
   */
  private Object _clipboardContents;

  protected static final boolean CHECK = true;

  /**
   * Per-thread set of nesting counters behind the suppress and ignore queries. clone is a shallow
   * field copy, so a child thread starts with its parent's counts as they were when it was
   * created.
   */
  class ThreadContext implements Cloneable
  {
    /**
     * Each counter below is raised by one bit of the suppressGuiUpdateBegin options: 1 marking
     * dirty, 2 GUI update, 4 main node refresh, 8 undo/redo, 0x20 progress monitor, 0x80
     * dependency validation and WAIT_PROGRESS_MONITOR the progress depth. A counter greater than
     * zero means that state is active for the thread.
     */
    protected int _suppressMarkingDirty;

    protected int _suppressGuiUpdate;

    protected int _suppressMainNodeRefresh;

    protected int _ignoreUndoRedo;

    protected int _ignoreProgressMonitor;

    protected int _dependencyValidation;

    protected int _progressMonitorDepth;

    // Place to store actions that should be executed after suppress
    // GUI update has been removed.
    // This is to handle the case where the GUI needs to be updated,
    // but bracketing operations are suppressing the update.
    protected List _afterSuppressGuiUpdateActions;

    // The thread this context was created in
    protected Thread _currentThread;
    // This thread spawned this thread
    protected Thread _parentThread;

    /**
     * Object.clone copies the fields one by one. Because the class implements Cloneable, the
     * CloneNotSupportedException branch cannot be reached.
     */
    @Override
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        return null;
      }
    }
  }

  /**
   * The whole construction holds the lock on AppEditorHelper.class, so two editors are never
   * initialised at the same time. The failure check, the single-instance check and the
   * initialisation steps all run under that lock.
   */
  public AppEditorImpl()
  {
    _cmdState = new ConcurrentHashMap<>();
    synchronized (AppEditorHelper.class)
    {
      GuiUtils.getClassLoaded();

      // Once an earlier start has failed, each later attempt shows the recorded message and then
      // throws, so no half-built editor is registered.
      if (_deadEditorException != null)
      {
        // The flag is cleared in finally, so a failure while showing the dialog does not block
        // later reports.
        if (!_reportingDeadFailure)
        {
          try
          {
            _reportingDeadFailure = true;

            MessageDialog.openError(null, _startFailedMessage,
              "The designer previously failed to start and this has"
                + " been reported: " + _deadEditorMessage);
          }
          finally
          {
            _reportingDeadFailure = false;
          }
        }

        throw new RuntimeException(_startFailedMessage + ": "
          + _deadEditorMessage, _deadEditorException);
      }

      // We are only allowed one instance
      if (AppEditorHelper.getEditor() != null)
      {
        // A second instance returns here before registration or any field setup, so it keeps its
        // fields at their default values.
        return;
      }

      // The order matters. The runtime has to exist before the dependency manager and before the
      // bundle scan, because checkAddDataPlugin calls getRuntime() and then calls a method on the
      // result.
      activateBundle();
      BasePlugin.getDefault().registerEditor(this);
      _showProgressDialogs = false;

      initIconManager();

      _formMap = new HashMap<>();
      _modifiedListeners = new HashMap<>();

      _nullProgressMonitor = new NullProgressMonitor();
      _execStatusMap = new HashMap<>();

      resetEnvironment();

      // Subclasses fill _runtime here; the base method leaves it null.
      createRuntime();

      createDependencyManager();

      // This is how we catch installing and uninstalling data plugins
      Bundle rb = Platform.getBundle(ResourcesPlugin.PI_RESOURCES);
      // A listener added to one bundle context receives events for every bundle in the framework,
      // so the resources bundle serves only as an entry point.
      _bundleContext = rb.getBundleContext();

      // Initialize the data bundle list
      if (!Environment.isBatchTestMode())
      {
        // Bundles already installed when the editor starts are offered to the runtime one by one.
        // In batch test mode this scan is skipped, but the listener below is still registered.
        for (Bundle b : _bundleContext.getBundles())
        {
          checkAddDataPlugin(b);
        }
      }

      // Installed bundles become data projects and uninstalled ones have their projects deleted.
      // Other event types, such as STARTED or UPDATED, fall through both tests.
      _bundleListener = new BundleListener()
        {
          @Override
          public void bundleChanged(final BundleEvent event)
          {
            if (_log.isDebugEnabled())
            {
              _log.debug("bundleListener: "
                + event.getBundle().getSymbolicName() + " changed");
            }

            // Gets set to null when closing
            if (getRuntime() == null)
            {
              // closeWorkspace or a subclass may null the runtime while the listener is still
              // registered. Events arriving in that state are ignored.
              return;
            }

            // BundleEvent types are distinct bit values, so the mask test picks out INSTALLED; the
            // else branch does the same for UNINSTALLED.
            if ((event.getType() & BundleEvent.INSTALLED) != 0)
            {
              // It may not have started at this point.
              _log.debug("bundleListener: installed");
              checkAddDataPlugin(event.getBundle());
            }
            else if ((event.getType() & BundleEvent.UNINSTALLED) != 0)
            {
              _log.debug("bundleListener: uninstalled");
              uninstallBundle(event.getBundle());
            }
          }
        };

      // dispose removes this listener. Without that removal, events would keep reaching a disposed
      // editor.
      _bundleContext.addBundleListener(_bundleListener);

      // init runs last, so subclass initialisation sees the runtime, the dependency manager and
      // the bundle listener already in place.
      init();
    }
  }

  /**
   * This is here so subclasses can override it.
   */
  protected void initIconManager()
  {
    _iconManager = new IconManager(this);
  }

  /**
   * Hook to activate the bundle in the subclass.
   */
  protected void activateBundle()
  {

  }

  /**
   * Inherited for initialization.
   */
  protected void init()
  {

  }

  protected ThreadContext getThreadContext()
  {
    // Creates the InheritableThreadLocal on first use, under the lock on this, and returns the
    // calling thread's context. A thread that reads it for the first time gets a fresh context
    // with all counters at zero.
    synchronized (this)
    {
      if (_threadLocal == null)
      {
        // childValue runs in the parent thread when a child thread is created. This way a thread
        // started while updates are suppressed, for example with _suppressGuiUpdate at 1, starts
        // suppressed at 1 as well.
        _threadLocal =
          new InheritableThreadLocal<ThreadContext>()
            {
              @Override
              protected synchronized ThreadContext initialValue()
              {
                ThreadContext t = new ThreadContext();
                t._currentThread = Thread.currentThread();
                return t;
              }

              @Override
              protected ThreadContext childValue(
                final ThreadContext parentValue)
              {
                // The copy is taken from the parent's live context. Counters raised or lowered by
                // the parent afterwards do not reach the child.
                ThreadContext t = (ThreadContext)parentValue.clone();
                t._parentThread = parentValue._currentThread;
                // The actions queued by the parent stay the parent's to run in its own thread
                t._afterSuppressGuiUpdateActions = null;
                return t;
              }
            };
      }
      // Each thread gets its own instance, so the counters in it need no lock.
      return _threadLocal.get();
    }
  }

  /**
   * Replace an existing thread context, set it to a default new value,
   * clearing all past inherited values.
   */
  public void newThreadContext()
  {
    // getThreadContext is called first so that _threadLocal exists before set. The new context
    // drops any counts or parent thread inherited from the thread that created this one.
    synchronized (this)
    {
      getThreadContext();
      ThreadContext t = new ThreadContext();
      t._currentThread = Thread.currentThread();
      _threadLocal.set(t);
    }
  }

  /**
   * Return the UI thread.
   */
  public Thread getUiThread()
  {
    // Returns null when there is no display or the display has been disposed.
    Display d = getEffectiveDisplay();
    if (d != null && !d.isDisposed())
    {
      return d.getThread();
    }
    return null;
  }

  /**
   * Waits up to five seconds for the jobs belonging to this editor to finish.
   */
  public void waitForNotifications()
  {
    // The join runs on its own thread so that the wait can be bounded. If it takes longer than
    // five seconds the wait stops, and jobs still running are left running.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Future<Boolean> future = executor.submit(new JoinTask(this));

    try
    {
      // A timeout, an interrupt or a failure inside the join all end the wait the same way;
      // cancel(true) interrupts the joining thread.
      future.get(5, TimeUnit.SECONDS);
    }
    catch (TimeoutException | InterruptedException | ExecutionException e)
    {
      // We don't take any special action during timeout.
      future.cancel(true);
    }

    // Ends the executor's single thread so that each call leaves no worker behind.
    executor.shutdownNow();
  }

  /**
   * Blocks until no job of the family given by the editor is running or waiting. Jobs from
   * getUIJob report belongsTo true for this editor.
   */
  class JoinTask implements Callable<Boolean>
  {

    private final AppEditorImpl _editor;

    public JoinTask(AppEditorImpl editor)
    {
      _editor = editor;
    }

    @Override
    public Boolean call() throws Exception
    {
      IJobManager jm = Job.getJobManager();
      // A null monitor means the join cannot be cancelled from here. Only the interrupt from
      // waitForNotifications ends it early.
      jm.join(_editor, null);
      return true;
    }
  }

  public Job getUIJob(final String name, final RunnableWithProgressMonitor run)
  {
    // The runnable is executed on the UI thread. Any Throwable is passed to Util.impossible rather
    // than turned into an error status, and the null status is returned only if that call returns
    // normally.
    return new UIJob(name)
      {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
          try
          {
            run.run(monitor);
          }
          catch (Throwable ex)
          {
            // Should not catch and hide anything.
            Util.impossible(ex);
            return null;
          }
          return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family)
        {
          // Makes the job a member of this editor's family, which waitForNotifications joins on.
          if (family == AppEditorImpl.this)
          {
            return true;
          }

          return false;
        }
      };
  }

  /**
   * A new Data plugin has been installed, add it to the runtime.
   */
  public void checkAddDataPlugin(final Bundle bundle)
  {
    if (_log.isDebugEnabled())
    {
      _log.debug("checkAddDataPlugin: " + bundle.getSymbolicName());
    }

    // Only bundles the runtime accepts as data bundles are handled. Starting the bundle and adding
    // it as a data plugin both run under the progress wrapper, with the bundle name in the task
    // label.
    if (getRuntime().isAllowedDataBundle(bundle.getSymbolicName()))
    {
      showWaitCursorWhileProgress(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              // Start the bundle
              bundle.start();

              // Add this project to the workspace
              _runtime.addDataPlugin(
                bundle.getSymbolicName(), null, false);
            }
            catch (BundleException e)
            {
              // Start, workspace and I/O failures are all logged as warnings and not rethrown, so
              // one bad bundle does not stop the scan over the remaining bundles.
              _log.warn("checkAddDataPlugin: Bundle: "
                + bundle.getSymbolicName()
                + " failed to start", e);
            }
            catch (CoreException e)
            {
              _log.warn("checkAddDataPlugin: Bundle: "
                + bundle.getSymbolicName()
                + " failed to start", e);
            }
            catch (IOException e)
            {
              _log.warn("checkAddDataPlugin: Bundle: "
                + bundle.getSymbolicName()
                + " failed to start", e);
            }
          }
        }, NLS.bind(Messages.AppEditorImpl_SettingUpProject,
          bundle.getSymbolicName()));
    }
  }

  public void uninstallBundle(final Bundle bundle)
  {
    // Bundle has been uninstalled, remove the corresponding
    // project (bundle) from the workspace.

    if (_log.isDebugEnabled())
    {
      _log.debug("uninstallBundle: bundle: " + bundle.getSymbolicName());
    }

    if (getRuntime().isAllowedDataBundle(bundle.getSymbolicName()))
    {
      _log.debug("uninstallBundle: allowed data bundle: ");

      // The project name is worked out before the runnable is scheduled and is also used in the
      // progress label.
      final String projectName = _runtime.getProjectNameFromBundle(bundle);

      if (_log.isDebugEnabled())
      {
        _log.debug("uninstallBundle: projectName: " + projectName);
      }

      showWaitCursorWhileProgress(new Runnable()
        {
          @Override
          public void run()
          {
            IProject project = null;
            try
            {
              // Must get from workspace root
              project =
                (IProject)_runtime.getWorkspaceRoot()
                  .findMember(projectName);

              if (_log.isDebugEnabled())
              {
                _log.debug("uninstallBundle: project: " + project);
              }

              // findMember returns null when no project has that name. In that case nothing is
              // deleted and the debug message below is still logged.
              if (project != null)
              {
                // For a project, the arguments are deleteContent false and force true: the project
                // leaves the workspace but its files stay on disk.
                project.delete(false, true, null);
              }

              if (_log.isDebugEnabled())
              {
                _log.debug("uninstallBundle: project deleted");
              }
            }
            catch (CoreException e)
            {
              _log.warn("uninstallBundle: Bundle: "
                + bundle.getSymbolicName() + " trouble deleting: ", e);
            }
          }
        }, NLS.bind(Messages.AppEditorImpl_UninstallingProject, projectName));
    }
  }

  /**
   * This is provided as a convenience for testing, so that these don't have to
   * be built into the test base class.
   */
  public static void resetTest()
  {
    // Resets the shared static test state in this class and in the two helpers, so one test cannot
    // leak answers or expected names into the next.
    DependencyManager.resetTest();
    PersistentPropertyDeleteParticipant.resetTest();

    resetTestErrors();
    _testModeQuestionAnswer = false;
    _testName = null;
    _testNameExpected = false;
    _testNameAsked = false;
    _testNameCancel = false;
    _testNameCount = 0;
    _testWaitDebug = false;
    _testDialog = null;
    _testResolveNode = null;
    _testResolveNodeExpectMiss = false;
  }

  public static void resetTestErrors()
  {
    _testModeMessage = null;
    _testModeSeverity = 0;
    _testModeException = null;
  }

  /**
   * Create the runtime; subclasses override this.
   */
  protected void createRuntime()
  {

  }

  public void resetEnvironment()
  {
    // Clearing the clipboard does nothing until a shell exists, because getClipboard returns null
    // before a window is set.
    resetClipboard();
  }

  public AppEditorApi getAppEditorApi()
  {
    return _appEditorApi;
  }

  /**
   * Returns if there is a GUI available.
   */
  @Override
  public boolean hasGui()
  {
    // Returns true only after setWindow has supplied a window whose shell is available.
    if (getShell() != null)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns the workbench, or null if it is not running.
   */
  @Override
  public IWorkbench getWorkbench()
  {
    if (PlatformUI.isWorkbenchRunning())
    {
      return PlatformUI.getWorkbench();
    }

    return null;
  }

  public int getPurpose()
  {
    return 0;
  }

  public void setDependencyManager(DependencyManager depMgr)
  {
    _dependencyManager = depMgr;
  }

  /**
   * Returns the dependency manager.
   */
  @Override
  public DependencyManager getDependencyManager()
  {
    return _dependencyManager;
  }

  protected void createDependencyManager()
  {
    // Keeps a manager already supplied through setDependencyManager and creates one only when none
    // is set.
    if (_dependencyManager == null)
    {
      _dependencyManager = new DependencyManager(null, this);
    }
  }

  /**
   * Called when a main node has moved to a new file; does nothing here.
   */
  public void nodeMoved(BaseMainNode node, IFile newFile)
  {

  }

  /**
   * Add this modified listener. There can be only one for a given node.
   */
  public void addModifiedListener(BaseMainNode node, ModifiedListener l)
  {
    // A HashMap put, so a second listener for the same node replaces the first.
    _modifiedListeners.put(node, l);
  }

  public void removeModifiedListener(BaseMainNode node)
  {
    _modifiedListeners.remove(node);
  }

  public ModifiedListener getModifiedListener(BaseMainNode node)
  {
    return _modifiedListeners.get(node);
  }

  @Override
  public BaseExecutionStatus getExecStatus(BaseMainNode node)
  {
    synchronized (this)
    {
      return _execStatusMap.get(node);
    }
  }

  @Override
  public void addExecStatus(BaseMainNode node, BaseExecutionStatus es)
  {
    synchronized (this)
    {
      // The first status stored for a node is kept, and later ones are merged into it through add.
      // forgetExecStatus clears the entry before a new run.
      BaseExecutionStatus foundEs = _execStatusMap.get(node);
      if (foundEs == null)
      {
        _execStatusMap.put(node, es);
      }
      else
      {
        foundEs.add(es);
      }
    }
  }

  @Override
  public void forgetExecStatus(BaseMainNode node)
  {
    synchronized (this)
    {
      _execStatusMap.remove(node);
    }
  }

  /**
   * Hook for creating the node types associated with the editor.
   */
  public void createEditorNodeTypes()
  {

  }

  @Override
  public void setStandalone(boolean standalone)
  {
    _standalone = standalone;
  }

  @Override
  public boolean isStandalone()
  {
    return _standalone;
  }

  @Override
  public AppRuntime getRuntime()
  {
    return _runtime;
  }

  public void setRuntime(AppRuntime runtime)
  {
    _runtime = runtime;
  }

  @Override
  public void setWindowActions(AppWindowActions ea)
  {
    _windowActions = ea;
  }

  @Override
  public AppWindowActions getWindowActions()
  {
    return _windowActions;
  }

  @Override
  public AppPartActions getPartActions()
  {
    // Built on first use. closeWorkspace disposes it and sets it to null, so the next call creates
    // a fresh instance.
    if (_partActions == null)
    {
      _partActions = new AppPartActions(this);
    }
    return _partActions;

  }

  /**
   * Adds the new-wizard menu items that fit the current selection.
   */
  @Override
  public void addNewWizards(final MenuManager mm)
  {
    // The list of types offering a new wizard is built only once per workspace. The menu entries
    // that match the selection are then added on each call.
    if (_newTypes == null)
    {
      _newTypes = new ArrayList<>();
      Iterator<BaseTypeNode> it =
        getRuntime().getNodeTypeManager().getAllTypes();

      while (it.hasNext())
      {
        BaseTypeNode type = it.next();
        if (type.isShouldCreateNewWizard())
        {
          _newTypes.add(type);
        }
      }
    }
    // Only the first selected element counts, and only if it is a workspace resource. With no
    // resource selected, no wizard entries are added.
    IResource selectedResource = null;
    IStructuredSelection sel = getCurrentSelection();
    if (sel != null)
    {
      Object o = sel.getFirstElement();

      if (o instanceof IResource)
      {
        selectedResource = (IResource)o;
      }
    }

    Iterator<BaseTypeNode> it = _newTypes.iterator();
    while (it.hasNext())
    {
      BaseTypeNode type = it.next();
      // Each type also has to match the repository folder of the selected resource, and a type
      // whose handler returns no contribution item is skipped.
      if (isShouldCreateNewWizard(type, selectedResource))
      {
        BaseTypeNodeGuiHandler gh =
          (BaseTypeNodeGuiHandler)type.getGuiHandler();

        IContributionItem action = gh.getNewMenuContributionItem();
        if (action != null)
        {
          mm.add(action);
        }
      }
    }
  }

  /**
   * Check, based on whether this type should create a wizard, and based on what
   * is currently selected, if the wizard/folder pair is valid.
   */
  private boolean isShouldCreateNewWizard(final BaseTypeNode type,
    final IResource selectedResource)
  {
    // Only valid if the select folder is of the same type.
    if (type.isShouldCreateNewWizard() && selectedResource != null)
    {
      // A project has only one segment, so selecting a project itself never matches any type.
      IPath fullPath = selectedResource.getFullPath();
      if (fullPath.segmentCount() > 1)
      {
        // Segment 1 is the folder right under the project. For /Proj/maps/a.x the segments are
        // Proj, maps and a.x, so maps is compared with the type's repository type.
        String folderType = fullPath.segment(1);
        return folderType.equals(type.getRepositoryType());
      }
    }

    return false;
  }

  @Override
  public void addNewWizards()
  {
    // Look for all file types that have the new wizard flag set
    Iterator<BaseTypeNode> it =
      getRuntime().getNodeTypeManager().getAllTypes();

    // Uses the registered editor and its capabilities for the category id and name, rather than
    // this instance.
    GuiAppEditor editor = (GuiAppEditor)AppEditorHelper.getEditor();
    Cap cap = editor.getCapabilities();
    StringBuffer wizardSb = new StringBuffer();
    while (it.hasNext())
    {
      BaseTypeNode type = it.next();

      if (type.isShouldCreateNewWizard())
      {
        wizardSb.append(GuiUtils.createWizardElement(type.getName(),
          type.getShortName(),
          type.getNewWizardExecutor().getName(), cap));
      }
    }

    // Extra wizard elements from a subclass are appended after the built-in ones. A null result
    // adds nothing.
    String otherWizards = addAdditionalNewWizards();
    if (otherWizards != null)
    {
      wizardSb.append(otherWizards);
    }

    StringBuffer sb = new StringBuffer();
    // Wraps the elements in a plugin.xml fragment that holds one newWizards extension and one
    // category from the capabilities.
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<?eclipse version=\"3.4\"?><plugin>\n");
    sb.append("<extension id='transform' name='"
      + cap.getCategoryName() + "'"
      + " point='org.eclipse.ui.newWizards'>\n");
    sb.append("<category  id='" + cap.getCategoryId()
      + "' " + " name='" + cap.getCategoryName() + "'>"
      + " </category>\n");
    sb.append(wizardSb);
    sb.append("\n</extension></plugin>");

    // Hands the generated XML to GuiUtils, which adds it as a contribution for the editor.
    GuiUtils.addContribution(editor, sb.toString());
  }

  /**
   * Allows additional wizards to be added.
   */
  protected String addAdditionalNewWizards()
  {
    return null;
  }

  /**
   * Set up the actions for the given part
   */
  @Override
  public void partActivated(final IWorkbenchPart part)
  {
    // Only parts that implement SelectedNodeAndTree get the editor's actions. Activating any other
    // part leaves the current actions unchanged.
    if (part instanceof SelectedNodeAndTree)
    {
      getPartActions().setupActions(part);
    }
  }

  @Override
  public void partBroughtToTop(IWorkbenchPart part)
  {

  }

  /**
   * The part is being closed, clean up
   */
  @Override
  public void partClosed(IWorkbenchPart part)
  {
    if (_log.isDebugEnabled())
    {
      _log.debug("partClosed: " + part);
    }

    // Resets only when the closing part is the one the actions were set up for, so closing a
    // background part keeps the active actions.
    if (getPartActions().getCurrentPart() == part)
    {
      getPartActions().resetCurrentStuff();
    }
  }

  @Override
  public void partDeactivated(IWorkbenchPart part)
  {
    if (_log.isDebugEnabled())
    {
      _log.debug("partDeactivated: " + part);
    }
    if (getPartActions().getCurrentPart() == part)
    {
      getPartActions().resetCurrentStuff();
    }
  }

  @Override
  public void partOpened(IWorkbenchPart part)
  {

  }

  /**
   * Hook so a subclass can do some work at the end of setWindow.
   */
  protected void postSetWindowInit()
  {
    // Listen for parts that are activated
    _window.getPartService().addPartListener(this);
  }

  @Override
  public void setWindow(final IWorkbenchWindow window)
  {
    // A non-null command service shows that setWindow already ran, so later calls return here even
    // when they pass a different window.
    if (_commandService != null)
    {
      return;
    }

    if (_operationApprover == null)
    {
      // We just allow everything for now.
      _operationApprover = new IOperationApprover2()
        {
          @Override
          public IStatus proceedExecuting(IUndoableOperation operation,
            IOperationHistory history, IAdaptable info)
          {
            return Status.OK_STATUS;
          }

          @Override
          public IStatus proceedRedoing(IUndoableOperation operation,
            IOperationHistory history, IAdaptable info)
          {
            return Status.OK_STATUS;
          }

          @Override
          public IStatus proceedUndoing(IUndoableOperation operation,
            IOperationHistory history, IAdaptable info)
          {
            return Status.OK_STATUS;
          }

        };

    }
    // The approver is added to the workbench operation history, which getOperationHistory fetches
    // again each time it is called.
    getOperationHistory().addOperationApprover(_operationApprover);

    // The command service comes from the workbench rather than the window. getCommand and
    // executeCommand both use it.
    _commandService =
      getWorkbench().getAdapter(ICommandService.class);

    // _window is assigned before postSetWindowInit, because that hook reaches the part service
    // through it.
    _window = window;
    postSetWindowInit();
  }

  protected IWorkbenchWindow getWindow()
  {
    return _window;
  }

  @Override
  public IWorkbenchPage getWorkbenchPage()
  {
    if (_window != null)
    {
      return _window.getActivePage();
    }
    return null;
  }

  @Override
  public IStructuredSelection getCurrentSelection()
  {
    // The selection is taken from the navigator's common viewer. With no navigator or no viewer,
    // an empty selection is returned rather than null, so callers can call getFirstElement without
    // a null check.
    StructuredViewer sv = null;

    CommonNavigator cn = getNavigator();
    if (cn != null)
    {
      sv = cn.getCommonViewer();
      if (sv != null)
      {
        return (IStructuredSelection)sv.getSelection();
      }
    }

    // Return empty selection, rather than null
    return new StructuredSelection();
  }

  @Override
  public Command getCommand(String id)
  {
    return _commandService.getCommand(id);
  }

  @Override
  public IContributionItem getContributionItem(String id)
  {
    return GuiUtils.createContributionItem(_window, id);
  }

  @Override
  public IContributionItem getContributionItem(String id,
    ImageDescriptor iconDesc)
  {
    return GuiUtils.createContributionItem(_window, id, iconDesc);
  }

  @Override
  public void setCommandEnabled(final String id, final boolean enabled)
  {
    // Records a flag per id; the enablement of the workbench Command itself is not changed.
    _cmdState.put(id, enabled);
  }

  @Override
  public boolean isCommandEnabled(final String id)
  {
    // Ids never set report false.
    return _cmdState.containsKey(id) ? _cmdState.get(id) : false;
  }

  @Override
  public void executeCommand(final String commandId)
    throws org.eclipse.core.commands.ExecutionException
  {
    if (_log.isDebugEnabled())
    {
      _log.debug("executeCommand: " + commandId);
    }
    // The handler is called directly with an empty ExecutionEvent, without checking whether the
    // command is enabled. If the command has no handler, nothing happens.
    Command c = _commandService.getCommand(commandId);
    if (c.getHandler() != null)
    {
      c.getHandler().execute(new ExecutionEvent());
    }
  }

  /**
   * Returns the preference store.
   */
  @Override
  public abstract IPreferenceStore getPreferenceStore();

  /**
   * Hook for setting up the product capabilities.
   */
  public void initProductCapabilities()
  {

  }

  /**
   * Get the products capabilities.
   */
  @Override
  public Cap getCapabilities()
  {
    return getRuntime().getCapabilities();
  }

  @Override
  public boolean hasCapability(int category, int function)
  {
    return getRuntime().hasCapability(category, function);
  }

  @Override
  public void openResource(String fullPath)
  {
    // The path is a workspace-relative full path such as /Proj/maps/a.x, which resolves to a file
    // handle whether or not the file exists.
    IFile file =
      ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(fullPath));

    openResource(file);
  }

  @Override
  public void openResource(final IFile file)
  {
    // Is this our type? Can we open it specially or not?
    BaseTypeNode type = getRuntime().getResourceType(file);
    // Files of a type the runtime knows are loaded as main nodes under a progress indicator and
    // opened through the node. If findMainNode gives null, nothing opens.
    if (type != null)
    {
      showWaitCursorWhileProgress(new Runnable()
        {
          @Override
          public void run()
          {
            BaseMainNode node = getRuntime().findMainNode(file);
            if (node != null)
            {
              node.uiOpen();
            }
          }
        }, NLS.bind(Messages.AppEditorImpl_Reading, file.getName()));

      return;
    }

    // Otherwise open it with the default editor
    try
    {
      // Files whose type the runtime does not know fall back to the platform's default editor. An
      // editor that fails to open is reported.
      IDE.openEditor(getWorkbenchPage(), file, true);
    }
    catch (PartInitException e)
    {
      showError(e);
    }
  }

  /**
   * This is called whenever a main node is missing from a resource. In test
   * mode it is resolved from _testResolveNode, otherwise the user is asked to
   * locate the file in a popup dialog.
   */
  public BaseMainNode resolveMissingNode(final ImportExportContext context,
    final IFile file, final IFile enclosingFile, int findMainNodeOptions)
  {
    // This is the way to do it in test mode
    if (_testResolveNode != null)
    {
      // The test map is keyed by file name only, so two missing files with the same name in
      // different folders resolve to the same node.
      BaseMainNode node = _testResolveNode.get(file.getName());
      if (_log.isDebugEnabled())
      {
        _log.debug("resolveMissingNode: missing: " + file
          + " resolved to: " + node);
      }

      if (node == null)
      {
        Util.impossible("File " + file
          + " did not resolve to anything");
      }

      // Records in the import context that the missing file was found as this node's resource.
      context.missingNodeFound(node.getResource(), file);
      return node;
    }

    // Built before the batch-mode check because it serves both the test failure and the warning
    // log.
    String reasonMessage =
      "Attempt to resolve missing file " + file + " (enclosing file: "
        + enclosingFile + ") and _testResolveNode not set: "
        + getRuntime().printLastFindMainNodeReason();

    if (Environment.isBatchTestMode())
    {
      //
      // We purposely tried to find something that isn't there - text
      //   cases like this exist.
      //
      if (_testResolveNodeExpectMiss)
      {
        _log.debug(
          "resolveMissingNode: text expect miss - allowing");
        return null;
      }

      // Outside the expected-miss case, a batch test never reaches the user dialog.
      Util.impossible(reasonMessage);
    }

    if (_log.isWarnEnabled())
    {
      _log.warn(reasonMessage);
    }

    // Ask the user
    final List results = new ArrayList();
    // The dialog has to run on the display thread. The chosen file comes back through the results
    // list, because the runnable cannot return a value.
    displaySyncExecNoCheck(new Runnable()
      {
        @Override
        public void run()
        {
          // An import already cancelled skips the dialog, which leaves results empty and makes the
          // method return null.
          if (context.isCanceled())
          {
            return;
          }

          NavigatorContentProvider provider =
            new NavigatorContentProvider(NavigatorContentProvider.STYLE_NORMAL);

          // The dialog shows the workspace tree and has three buttons: OK, enabled only by the
          // validator; Cancel Read, which cancels the whole import context; and Not Found, which
          // closes it with no selection.
          ElementTreeSelectionDialog ed =
            new ElementTreeSelectionDialog(getShell(), provider, provider)
              {
                @Override
                protected Label createMessageArea(final Composite composite)
                {
                  // create message
                  Label label =
                    new Label(composite, SWT.WRAP |
                      SWT.LEFT);

                  if (getMessage() != null)
                  {
                    label.setText(getMessage());
                  }

                  label.setFont(composite.getFont());
                  GridData data =
                    new GridData(GridData.FILL_BOTH);

                  label.setLayoutData(data);
                  return label;
                }

                @Override
                protected void createButtonsForButtonBar(
                  final Composite parent)
                {
                  createButton(parent, IDialogConstants.OK_ID,
                    IDialogConstants.OK_LABEL, true);

                  createButton(parent, IDialogConstants.CANCEL_ID,
                    Messages.AppEditorImpl_CancelRead, false);

                  // CLIENT_ID + 1 is a custom id, so the dialog's standard OK and Cancel handling
                  // ignores it; buttonPressed closes the dialog for it by hand.
                  createButton(parent, IDialogConstants.CLIENT_ID + 1,
                    Messages.AppEditorImpl_NotFound, false);

                  getOkButton().setEnabled(false);
                }

                @Override
                protected void buttonPressed(final int buttonId)
                {
                  // Cancelling the context aborts the surrounding import, not only this lookup.
                  // The super call then closes the dialog as a normal cancel.
                  if (buttonId == IDialogConstants.CANCEL_ID)
                  {
                    context.cancel(new Status(IStatus.ERROR,
                      BasePlugin.ID,
                      Messages.AppEditorImpl_ImportCanceledByUser));
                  }
                  else if (buttonId == IDialogConstants.CLIENT_ID + 1)
                  {
                    // With CANCEL as the return code the dialog yields no result, so the caller
                    // gets null and the read carries on without this node.
                    setReturnCode(CANCEL);
                    close();
                  }

                  // The custom id has already closed the dialog. Dialog.buttonPressed acts only on
                  // the OK and Cancel ids.
                  super.buttonPressed(buttonId);
                }

              };

          // Each call first disables OK. The first two calls, made while the dialog is being set
          // up, return OK without enabling it; after that, OK is enabled only when exactly one
          // file is selected.
          ed.setValidator(new ISelectionStatusValidator()
            {
              private int _tries;

              @Override
              public IStatus validate(final Object[] selection)
              {
                ed.getOkButton().setEnabled(false);

                // _tries is one counter per validator. Calls 0 and 1 pass, and the third call
                // onward applies the checks below.
                if (_tries++ < 2)
                {
                  // The first two validations always succeed
                  return new Status(IStatus.OK, getPluginId(),
                    IStatus.OK, "", null);
                }

                if (selection.length != 1)
                {
                  return new Status(IStatus.ERROR,
                    getPluginId(), IStatus.ERROR,
                    Messages.AppEditorImpl_PleaseSelectSingleResource,
                    null);
                }

                // Folders and projects fall through to the file-required error, so OK stays
                // disabled for them.
                if (selection[0] instanceof IFile)
                {
                  ed.getOkButton().setEnabled(true);
                  return new Status(IStatus.OK, getPluginId(),
                    IStatus.OK, "", null);
                }

                return new Status(
                  IStatus.ERROR,
                  getPluginId(),
                  IStatus.ERROR,
                  Messages.AppEditorImpl_PleaseSelectFileResource,
                  null);
              }
            });

          ed.setTitle(file.getName() + " "
            + Messages.AppEditorImpl_NotFoundPleaseLocate);

          ed.setMessage(NLS.bind(
            Messages.AppEditorImpl_NotFoundMessage2,
            (enclosingFile != null) ? enclosingFile.getFullPath()
              : "<none>",
            file.getFullPath()));

          ed.setInput(getRuntime().getWorkspaceRoot());

          // create runs before open so that the OK button exists and can be disabled before the
          // dialog appears.
          ed.create();
          ed.getOkButton().setEnabled(false);
          ed.open();

          Object[] result = ed.getResult();

          // Cancel, Not Found, or a selection that is not a file leaves results empty.
          if (result == null
            || result.length == 0
            || !(result[0] instanceof IFile))
          {
            return;
          }

          results.add(ed.getResult()[0]);
        }

      });

    if (results.size() > 0)
    {
      IFile foundFile = (IFile)results.get(0);
      context.missingNodeFound(foundFile, file);
      // The chosen file is recorded against the missing one, then loaded in the same import
      // context with find options 0.
      return getRuntime().findMainNode(foundFile, context, 0);
    }
    else
    {
      // Won't find this node
      return null;
    }
  }

  @Override
  public int getUnsavedCount()
  {
    // With no window or active page, nothing counts as unsaved.
    IWorkbenchPage page = getWorkbenchPage();
    if (page == null)
    {
      return 0;
    }
    IEditorPart[] editors = page.getDirtyEditors();
    return editors.length;
  }

  public IEditorPart[] getDirtyEditors()
  {
    IWorkbenchPage page = getWorkbenchPage();
    if (page == null)
    {
      return new IEditorPart[0];
    }
    return page.getDirtyEditors();
  }

  @Override
  public IWorkbenchWindow getWorkbenchWindow()
  {
    return _window;
  }

  @Override
  public void doUndo()
  {
    _log.debug("doUndo");
    try
    {
      // Undo applies to the context from getCurrentUndoContext, without a progress monitor or UI
      // info adapter. An ExecutionException goes to Util.impossible.
      getOperationHistory().undo(getCurrentUndoContext(), null, null);
    }
    catch (org.eclipse.core.commands.ExecutionException e)
    {
      Util.impossible(e);
    }
  }

  @Override
  public void doRedo()
  {
    _log.debug("doRedo");
    try
    {
      getOperationHistory().redo(getCurrentUndoContext(), null, null);
    }
    catch (org.eclipse.core.commands.ExecutionException e)
    {
      Util.impossible(e);
    }
  }

  @Override
  public boolean isForwardEnabled()
  {
    // Reads the enablement of the workbench navigation command, not the _cmdState map used by
    // isCommandEnabled.
    return getCommand("org.eclipse.ui.navigate.forwardHistory").isEnabled();
  }

  @Override
  public boolean isBackEnabled()
  {
    return getCommand("org.eclipse.ui.navigate.backwardHistory").isEnabled();
  }

  @Override
  public void uiBack()
  {
    _log.debug("uiBack");
    try
    {
      // Goes through executeCommand, so an enabled check is not made here and a command with no
      // handler does nothing.
      executeCommand("org.eclipse.ui.navigate.backwardHistory");
    }
    catch (org.eclipse.core.commands.ExecutionException e)
    {
      Util.impossible(e);
    }
  }

  @Override
  public void uiForward()
  {
    _log.debug("uiForward");
    try
    {
      executeCommand("org.eclipse.ui.navigate.forwardHistory");
    }
    catch (org.eclipse.core.commands.ExecutionException e)
    {
      Util.impossible(e);
    }
  }

  /**
   * This finds the URL for the given resource path.
   */
  @Override
  public URL getResource(String path)
  {
    // The path is first looked up inside this editor's plugin bundle. If it is not there, the
    // string is tried as an absolute URL, and null comes back when it is neither.
    URL url =
      FileLocator.find(Platform.getBundle(getPluginId()),
        new Path(path), null);
    if (url == null)
    {
      try
      {
        url = new URL(path);
      }
      catch (MalformedURLException e)
      {
        return null;
      }
    }
    return url;
  }

  public ILog getLog()
  {
    Bundle b = Platform.getBundle(getPluginId());
    return Platform.getLog(b);
  }

  @Override
  public IconManager getIconManager()
  {
    return _iconManager;
  }

  /**
   * This gives you the Shell for a specific window.
   */
  @Override
  public Shell getShell()
  {
    if (_window != null)
    {
      return _window.getShell();
    }
    return null;
  }

  @Override
  public Display getEffectiveDisplay()
  {
    // Prefers the window's display. Without a window, Display.getCurrent gives the calling
    // thread's display, which is null on threads that are not UI threads.
    Shell shell = getShell();
    if (shell != null)
    {
      return shell.getDisplay();
    }
    return Display.getCurrent();
  }

  public IOperationHistory getOperationHistory()
  {
    // Looked up again from the workbench on each call. Callers therefore need a running workbench,
    // and the stored field only mirrors the last lookup.
    _operationHistory =
      PlatformUI.getWorkbench().getOperationSupport()
        .getOperationHistory();
    return _operationHistory;
  }

  @Override
  public Clipboard getClipboard()
  {
    // The clipboard is created lazily, and only when there is a shell
    if (_clipboard == null)
    {
      // Created on first use and tied to the window's display. Before setWindow this returns null,
      // and callers such as resetClipboard check for that.
      if (getShell() != null)
      {
        _clipboard = new Clipboard(_window.getShell().getDisplay());
      }
    }

    return _clipboard;
  }

  /**
   * Return the action to carry out associated with the clipboard.
   */
  public TreeActionComposite getClipboardDeleteAction()
  {
    return _clipboardDeleteAction;
  }

  public void setClipboardDeleteAction(TreeActionComposite action)
  {
    _clipboardDeleteAction = action;
  }

  @SuppressWarnings("unchecked")
  public void setClipboardContents(List<BaseNode> nodes)
  {
    // The nodes travel in the LocalSelectionTransfer singleton, which exists only inside this JVM,
    // and their tree is taken from the first node. An empty list fails on get(0).
    LocalSelectionTransfer ls = LocalSelectionTransfer.getTransfer();
    ls.setSelection(new TreeAndNodeSelection(nodes, nodes.get(0)
      .getTree()));
    // The clipboard itself gets only an empty placeholder under the local transfer type;
    // getClipboardNode reads the real selection back from the transfer.
    getClipboard().setContents(new Object[] { "" },
      new Transfer[] { ls });
  }

  @Override
  public void putTextOnClipboard(String text)
  {
    getClipboard().setContents(new Object[] { text },
      new Transfer[] { TextTransfer.getInstance() });
  }

  /**
   * Check if the source nodes can be pasted on the target node.
   */
  @Override
  public boolean isPasteAllowed(final IBaseTree tree,
                                BaseNode targetNode,
                                List<BaseNode> sourceNodes,
                                final boolean asParent)
  {
    // A null or empty source list is never pasteable, whatever the target.
    if (sourceNodes == null || sourceNodes.isEmpty())
    {
      return false;
    }

    int transferAction = getPasteTransferAction();

    // The stored clipboard action is combined with the parent flag. A cut pasted as parent, for
    // example, is checked as MOVE | AS_PARENT.
    if (asParent)
    {
      // Paste as parent
      transferAction |= BaseNodeImpl.AS_PARENT;
    }

    // With no explicit target, the tree supplies its default paste node.
    if (targetNode == null)
    {
      targetNode = tree.getTreePasteNode();
    }

    return targetNode.isPasteAllowed(tree, sourceNodes, transferAction);

  }

  public void doDeleteMainNode(final BaseMainNode node)
  {
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          IResource[] resourcesToDelete = { node.getResource() };

          // If it isn't there just forget the node
          if (!node.getResource().isAccessible())
          {
            // A resource that is already gone cannot be deleted, so the runtime just drops the
            // node.
            getRuntime().forgetMainNode(node);
            return;
          }

          // Running the delete through the operation history makes it undoable. The final true
          // asks for the resource content to be deleted as well.
          @SuppressWarnings("deprecation")
          DeleteResourcesOperation op =
            new DeleteResourcesOperation(resourcesToDelete,
              "", true);

          try
          {
            // processEvents lets the GUI handle the resource changes before the caller continues.
            PlatformUI.getWorkbench().getOperationSupport()
              .getOperationHistory()
              .execute(op, null,
                WorkspaceUndoUtil
                  .getUIInfoAdapter(getShell()));
            GuiUtils.processEvents();
          }
          catch (org.eclipse.core.commands.ExecutionException e)
          {
            Util.impossible(e);
          }
        }
      });

  }

  @SuppressWarnings("unchecked")
  public void doCopy(final IBaseTree tree, final List<BaseNode> nodes)
  {
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          // Make a copy of the nodes in a separate composite
          // so we don't disturb the stuff we are copying from
          List<BaseNode> nodesToUse = new ArrayList<>();
          // Each node is turned into its own move/copy node, so the copy on the clipboard is
          // separate from the original still in the tree.
          for (BaseNode baseNode : nodes)
          {
            BaseNode nodeToUse =
              baseNode.getStartMoveCopyNode(baseNode.getParentBaseNode());

            nodesToUse.add(nodeToUse);
          }

          // Put the currently selected node on the clip board
          setClipboardContents(nodesToUse);
          // Set after the contents so that a paste reads COPY together with these nodes.
          _clipboardAction = BaseNodeImpl.COPY;
        }

      });
  }

  @SuppressWarnings("unchecked")
  public void doCut(final IBaseTree tree,
    final BaseNode node,
    final TreeActionComposite deleteActions,
    final List nodesToDelete)
  {
    displaySyncExec(new Runnable()
  {
    @Override
    public void run()
    {
      // nodeToUse is built even when a list of nodes to delete is given, but it is only put on the
      // clipboard when no such list is passed.
      BaseNode nodeToUse =
          node.getStartMoveCopyNode(node.getParentBaseNode());

      if (nodesToDelete != null)
      {
          setClipboardContents(nodesToDelete);
      }
      else
      {
          setClipboardContents(Arrays.asList(new BaseNode[]
          { nodeToUse }));
      }
      // The delete actions are kept until a paste uses them, and the action is set to MOVE so that
      // the paste moves the nodes.
      _clipboardDeleteAction = deleteActions;
      _clipboardAction = BaseNodeImpl.MOVE;
    }
  });
  }

  @Override
  public List<BaseNode> getPasteSource()
  {
    return getClipboardNode();
  }

  public int getPasteTransferAction()
  {
    return _clipboardAction;
  }

  public void uiPaste(final IBaseTree tree)
  {
    // Pastes onto the tree's default target with automatic position, no composite action and not
    // as parent.
    doPaste(tree, null, -1, null, false);
  }

  public void doPaste(final IBaseTree tree,
    BaseNode targetNode,
    int position,
    final TreeActionComposite cAction,
    boolean parent)
  {
    // Uses the action recorded by the last cut or copy.
    int transferAction = getPasteTransferAction();

    doPaste(tree, targetNode, position, transferAction, cAction, parent);
  }

  public void doPaste(final IBaseTree tree,
    BaseNode targetNode,
    int position,
    int transferAction,
    final TreeActionComposite cAction,
    boolean parent)
  {
    // getPasteSource returns null when there is no clipboard or nothing is on it, and then nothing
    // is pasted. An empty list runs the loop zero times.
    List<BaseNode> sourceNodes = getPasteSource();
    if (sourceNodes == null)
    {
      // Nothing on the clipboard to paste
      return;
    }
    if (targetNode == null)
    {
      targetNode = tree.getTreePasteNode();
    }

    // Reverse the elements so if we are pasting before/after multiple
    // you will get them in the expected order
    Collections.reverse(sourceNodes);

    // For several nodes with no position given, each one is inserted at 0. With the clipboard [A,
    // B, C] reversed to [C, B, A], C goes in first, then B before it, then A, which gives A, B, C.
    // A single node keeps -1.
    boolean handleAutoPosition =
      position == -1 && sourceNodes.size() > 1;

    for (BaseNode sourceNode : sourceNodes)
    {
      if (handleAutoPosition)
      {
        position = 0;
      }

      if (_log.isDebugEnabled())
      {
        _log.debug("Paste: [" + actionToString(transferAction)
          + "] " + sourceNode + " on tree: " + tree
          + " targetNode: " + targetNode);
      }

      try
      {
        // A null entry can come from getClipboardNode, which adds the findMainNode result for
        // clipboard files without checking it.
        if (sourceNode == null)
        {
          Util.impossible("Pasted called with nothing on clipboard");
        }

        // This is the node that will be expanded after the paste
        BaseNode nodeToExpand = targetNode;
        // A paste to the parent returns the node to expand. A normal paste expands the target
        // itself.
        if (parent)
        {
          // Like a paste before/after to parent
          nodeToExpand =
            targetNode.doPasteParent(tree, sourceNode, transferAction,
              cAction);
        }
        else
        {
          targetNode.doPaste(tree, sourceNode, transferAction, position,
            null, cAction);
        }

        // Tree-less pastes skip the expansion step.
        if (tree != null)
        {
          tree.onPasteMaybeExpandNodeAndChildren(nodeToExpand);
        }

      }

      catch (PasteException ex)
      {
        // A failed paste stops only this node; the loop goes on with the rest. Whether the user
        // sees the error is decided by the exception.
        if (ex.isShowUser())
        {
          showError(ex);
        }
        else
        {
          // Doesn't need to be reported to the user
          _log.debug("Exception on paste: " + targetNode,
            ex);
        }
      }

    }
  }

  public void asyncShowProperties(final BaseNode node)
  {
    asyncShowProperties(node, null);
  }

  public void asyncShowProperties(final BaseNode node,
    final TreeActionComposite cAction)
  {
    // The properties are shown from a job rather than from the caller's thread, and the job is
    // created with this editor.
    EditorJob job = new EditorJob("Properties", this)
      {
        @SuppressWarnings("synthetic-access")
        @Override
        protected IStatus run(final IProgressMonitor monitor)
        {
          node.uiProperties(cAction);
          return Status.OK_STATUS;
        }
      };

    // Scheduled with a 50 ms delay.
    job.schedule(50);
  }

  public void afterPasteDrop()
  {
    // Only logs; no state is reset here.
    _log.debug("doPaste: reset dragStartNode");
  }

  public Class getFormClassForClass(Class cls)
  {
    return (Class)_formMap.get(cls);
  }

  public void setFormClassForClass(Class cls, Class formClass)
  {
    _formMap.put(cls, formClass);
  }

  @Override
  public void resetClipboard()
  {
    // The clear runs on the display thread and only while a clipboard exists and the display is
    // alive, so it does nothing before setWindow or after shutdown.
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
        if ((getClipboard() != null)
             && (getEffectiveDisplay() != null)
          && !getEffectiveDisplay().isDisposed())
          {
            _clipboard.clearContents();
          }
        }
      });
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<BaseNode> getClipboardNode()
  {
    // Without a clipboard there can be no paste source, and null is returned.
    if (getClipboard() == null)
    {
      return null;
    }

    // Use the local selection if there is one, otherwise any
    // resources on the clipboard.
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          Clipboard cl = getClipboard();

          // The clipboard is read on the display thread. The local selection from a cut or copy in
          // this editor takes priority over anything else.
          _clipboardContents =
            LocalSelectionTransfer.getTransfer().getSelection();
          if (_clipboardContents == null)
          {
            // Otherwise the first resource-transfer type offered, for example files copied in the
            // navigator, provides an IResource array.
            TransferData td[] = cl.getAvailableTypes();
            for (TransferData element : td)
            {
              if (ResourceTransfer.getInstance().isSupportedType(element))
              {
                _clipboardContents =
                  cl.getContents(ResourceTransfer.getInstance());
                break;
              }
            }
          }

        }
      });

    if (_clipboardContents == null)
    {
      return null;
    }

    List<BaseNode> ret = new ArrayList<>();

    // Only the first element of a structured selection is examined. If that element is a List,
    // each BaseNode or file in it is added in order, and files become their main nodes.
    if (_clipboardContents instanceof IStructuredSelection)
    {
      IStructuredSelection sel = (IStructuredSelection)_clipboardContents;
      if (sel != null)
      {
        Object obj = sel.getFirstElement();
        if (obj instanceof BaseNode)
        {
          ret.add((BaseNode)obj);
        }

        if (obj instanceof IFile)
        {
          ret.add(_runtime.findMainNode((IFile)obj));
        }

        // An element that is none of these adds nothing, so an unrecognised selection yields an
        // empty list rather than null.
        if (obj instanceof java.util.List)
        {
          List list = (List)obj;
          for (Object object : list)
          {
            if (object instanceof BaseNode)
            {
              ret.add((BaseNode)object);
            }
            else if (object instanceof IFile)
            {
              ret.add(_runtime.findMainNode((IFile)object));
            }
          }
        }
      }
    }
    else if (_clipboardContents instanceof IResource[])
    {
      // Only the first resource is used, and only when it is a file that maps to a known main
      // node.
      IResource[] resArray = (IResource[])_clipboardContents;

      if (resArray[0] instanceof IFile)
      {
        BaseMainNode baseNode =
          _runtime.findMainNode((IFile)resArray[0]);

        if (baseNode != null)
        {
          ret.add(baseNode);
        }
      }
    }

    // Clears the scratch field so the next reader does not see stale contents.
    _clipboardContents = null;
    return ret;
  }

  public String getClipboardText()
  {
    // The text is read on the display thread and handed back through _clipboardContents. The
    // result is null when the clipboard holds no text.
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          _clipboardContents =
            getClipboard().getContents(TextTransfer.getInstance());
        }
      });

    String text = (String)_clipboardContents;
    _clipboardContents = null;
    return text;
  }

  @Override
  public String actionToString(int action)
  {
    // Each set bit adds its name. COPY | MOVE gives "COPY MOVE", and 0 gives an empty string.
    String actionStr = "";
    if ((action & BaseNodeImpl.COPY) != 0)
    {
      actionStr += "COPY ";
    }
    if ((action & BaseNodeImpl.MOVE) != 0)
    {
      actionStr += "MOVE ";
    }
    return actionStr.trim();
  }

  @Override
  public void selectInNavigator(final IResource resource,
    final IWorkbenchPart cn)
  {
    // Parts that cannot take a selection are ignored. The reveal itself runs on the display
    // thread.
    if (!(cn instanceof ISetSelectionTarget))
    {
      return;
    }

    final ISetSelectionTarget setSel = (ISetSelectionTarget)cn;
    if (setSel == null)
    {
      return;
    }

    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          setSel.selectReveal(new StructuredSelection(resource));
        }
      });
  }

  /**
   * Close the workspace.
   */
  public void closeWorkspace()
  {
    // Releases what belongs to one workspace, while the editor itself stays registered. Cached
    // wizard types, part actions and exec statuses start empty when the next workspace opens.
    if (_dependencyManager != null)
    {
      _dependencyManager.dispose();
      _dependencyManager = null;
    }

    if (_partActions != null)
    {
      _partActions.dispose();
      _partActions = null;
    }

    _showProgressDialogs = false;
    _execStatusMap.clear();
    _newTypes = null;
  }

  /**
   * Shut down (before re-initialization)
   */
  @Override
  public void dispose()
  {
    // The approver is removed before the clipboard and listeners, and unregisterEditor comes last.
    if (_operationApprover != null)
    {
      getOperationHistory().removeOperationApprover(_operationApprover);
      _operationApprover = null;
    }

    // The clipboard is disposed only while its display is still alive.
    if (_clipboard != null && !_clipboard.isDisposed()
      && getEffectiveDisplay() != null
      && !getEffectiveDisplay().isDisposed())
    {
      _clipboard.dispose();
    }

    if (_iconManager != null)
    {
      _iconManager.dispose();
    }

    if (_window != null)
    {
      _window.getPartService().removePartListener(this);
    }

    // Removes the framework listener so bundle events stop reaching this editor.
    if (_bundleListener != null && _bundleContext != null)
    {
      _bundleContext.removeBundleListener(_bundleListener);
    }
    _bundleListener = null;
    _bundleContext = null;

    _execStatusMap.clear();

    BasePlugin.getDefault().unregisterEditor();
  }

  public void setBatchTestMode(boolean batchTestMode)
  {
    Environment.setBatchTestMode(batchTestMode);
  }

  public void showPropertySheet(final BaseNode node,
    final PropertyResultListener prl, final TreeActionComposite cAction)
  {
    // Property sheets are built on the display thread whatever thread asks for them.
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          PropertySheet.showPropertySheet(node, prl, cAction);
        }
      });

  }

  public void showPropertySheetReadOnly(final BaseNode node)
  {
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          PropertySheet.showPropertySheetReadOnly(node);
        }
      });
  }

  public void showPropertySheet(final IFile file)
  {
    displaySyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          // A fixed selection provider makes the property dialog target this file. Listener calls
          // are ignored because the selection never changes.
          ISelectionProvider sp = new ISelectionProvider()
            {
              @Override
              public void addSelectionChangedListener(
                final ISelectionChangedListener listener)
              {
              }

              @Override
              public ISelection getSelection()
              {
                return new StructuredSelection(file);
              }

              @Override
              public void removeSelectionChangedListener(
                final ISelectionChangedListener listener)
              {
              }

              @Override
              public void setSelection(final ISelection selection)
              {
              }

            };

          PropertyDialogAction action =
            new PropertyDialogAction(AppEditorImpl.this, sp);
          // createDialog returns null when there is nothing to show, and then no dialog opens.
          PreferenceDialog dialog = action.createDialog();
          if (dialog != null)
          {
            // This is the hook to interrogate the properties sheet during a
            // test
            if (PropertySheet._testSheetOpenListener != null)
            {
              // The test hook sees the dialog after it is created and before it opens.
              PropertySheet._testSheetOpenListener.accept(dialog);
            }
            dialog.open();
          }
        }
      });

  }

  /**
   * Prevent updates to the GUI. Operations (on the GUI or NOT) can cause GUI
   * updates, but these are not needed during certain operations like running,
   * validating, etc.
   */
  @Override
  public void suppressGuiUpdateBegin(int options)
  {
    // Each bit of options raises its own per-thread counter; every call must be matched by
    // suppressGuiUpdateEnd with the same mask, because the counters nest.
    ThreadContext t = getThreadContext();

    // Example: options 1 | 2 raise both the dirty and GUI counters. Bit 0x40 is not a counter;
    // showWaitCursorWhileProgress reads it directly.
    if ((options & 1) != 0)
    {
      t._suppressMarkingDirty++;
    }

    if ((options & 2) != 0)
    {
      t._suppressGuiUpdate++;
    }

    if ((options & 4) != 0)
    {
      t._suppressMainNodeRefresh++;
    }

    if ((options & 8) != 0)
    {
      t._ignoreUndoRedo++;
    }

    if ((options & 0x20) != 0)
    {
      t._ignoreProgressMonitor++;
    }

    if ((options & WAIT_PROGRESS_MONITOR) != 0)
    {
      t._progressMonitorDepth++;
    }

    // 0x80 counts nested dependency validations, which isDependencyValidation reports.
    if ((options & 0x80) != 0)
    {
      t._dependencyValidation++;
    }

    // More than 1000 nested GUI suppressions on one thread are treated as unbalanced begin/end
    // calls.
    if (t._suppressGuiUpdate > 1000)
    {
      Util.impossible("Suppress GUI Update overflow: ");
    }

  }

  /**
   * Resume updates to the GUI.
   */
  @Override
  public void suppressGuiUpdateEnd(int options)
  {
    // Mirrors suppressGuiUpdateBegin bit for bit. Calling with a different mask leaves counters
    // raised or drives them negative.
    ThreadContext t = getThreadContext();

    if ((options & 1) != 0)
    {
      t._suppressMarkingDirty--;
    }

    // Queued actions run only when this call brings the GUI counter from 1 to 0. Ending other bits
    // never fires them.
    boolean fireAfterUpdate = false;

    if ((options & 2) != 0)
    {
      t._suppressGuiUpdate--;

      if (t._suppressGuiUpdate == 0)
      {
        fireAfterUpdate = true;
      }
    }

    if ((options & 4) != 0)
    {
      t._suppressMainNodeRefresh--;
    }

    if ((options & 8) != 0)
    {
      t._ignoreUndoRedo--;
    }

    if ((options & 0x20) != 0)
    {
      t._ignoreProgressMonitor--;
    }

    if ((options & WAIT_PROGRESS_MONITOR) != 0)
    {
      t._progressMonitorDepth--;
    }

    if ((options & 0x80) != 0)
    {
      t._dependencyValidation--;
    }

    // A negative count means more ends than begins on this thread.
    if (t._suppressGuiUpdate < 0)
    {
      Util.impossible("Suppress GUI Update underflow: ");
    }

    // The queued actions run after all counters have been lowered, so they see updates enabled.
    if (fireAfterUpdate)
    {
      fireAfterSuppressGuiUpdateActions();
    }
  }

  /**
   * Returns if updates to the GUI must be prevented, e.g. during an import.
   */
  @Override
  public boolean isSuppressGuiUpdate()
  {
    ThreadContext t = getThreadContext();

    if (t._suppressGuiUpdate > 0)
    {
      return true;
    }
    return false;
  }

  public boolean isSuppressMainNodeRefresh()
  {
    ThreadContext t = getThreadContext();

    if (t._suppressMainNodeRefresh > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * This is TRUE when we are inside any progress monitor. Progress monitors
   * can be nested, hence the depth counter.
   */
  public boolean isInProgressMonitor()
  {
    ThreadContext t = getThreadContext();

    if (t._progressMonitorDepth > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isSuppressMarkingDirty()
  {
    ThreadContext t = getThreadContext();

    if (t._suppressMarkingDirty > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isIgnoreUndoRedo()
  {
    ThreadContext t = getThreadContext();

    if (t._ignoreUndoRedo > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isDependencyValidation()
  {
    ThreadContext t = getThreadContext();

    if (t._dependencyValidation > 0)
    {
      return true;
    }
    return false;
  }

  public void addAfterSuppressGuiUpdateAction(Runnable run)
  {
    // Actions are queued per thread. Each runs on the thread that queued it when that thread's GUI
    // suppression ends.
    ThreadContext t = getThreadContext();

    // With no suppression active, the action runs at once on the calling thread.
    if (!isSuppressGuiUpdate())
    {
      // Just do the action now
      run.run();
    }
    else
    {
      // The list is created lazily. A child thread starts with none, because childValue clears the
      // inherited queue.
      if (t._afterSuppressGuiUpdateActions == null)
      {
        t._afterSuppressGuiUpdateActions = new ArrayList();
      }
      t._afterSuppressGuiUpdateActions.add(run);
    }
  }

  /**
   * Runs the actions queued while GUI updates were suppressed.
   */
  public void fireAfterSuppressGuiUpdateActions()
  {
    // Snapshots the queue and clears it before running anything, so an action that queues more
    // work starts a new list for a later fire.
    ThreadContext t = getThreadContext();

    if (t._afterSuppressGuiUpdateActions != null)
    {
      List actions = new ArrayList();
      actions.addAll(t._afterSuppressGuiUpdateActions);

      // Clear the list before running the actions, so actions queued
      // while running these start a new list
      t._afterSuppressGuiUpdateActions = null;

      _log.debug("executing after suppress GUI update actions - START");

      // The loop runs over the snapshot, so its length is fixed before the first action runs.
      int len = actions.size();
      for (int i = 0; i < len; i++)
      {
        Runnable r = (Runnable)actions.get(i);
        r.run();
      }
      _log.debug("executing after suppress GUI update actions - FINISH");
    }
  }

  protected Display getDisplayForSwitch(boolean check)
  {
    // Finds the display to switch to: the window's display, else the calling thread's own display,
    // else null, in which case callers run inline or drop the runnable.
    Display d = null;
    final Shell shell = getShell();
    if (shell != null)
    {
      d = shell.getDisplay();
    }
    if (d == null)
    {
      d = Display.getCurrent();
    }
    if (d == null)
    {
      return null;
    }
    return d;
  }

  @Override
  public void displayExec(Runnable run, boolean sync)
  {
    if (sync)
    {
      displaySyncExec(run);
    }
    else
    {
      displayAsyncExec(run);
    }
  }

  /**
   * If we have a display, run the runnable synchronously wrt to the display we
   * found, otherwise just run it.
   */
  @Override
  public void displaySyncExec(Runnable run)
  {
    // With no display, the runnable runs right away on the calling thread. Display.syncExec runs
    // it at once when called from the UI thread itself.
    Display d = getDisplayForSwitch(true);
    if (d == null)
    {
      run.run();
    }
    else
    {
      d.syncExec(run);
    }
  }

  /**
   * This is a variant of displaySyncExec for cases where we know that the run
   * MUST happen now, such as showing a dialog to the user.
   */
  protected void displaySyncExecNoCheck(Runnable run)
  {
    Display d = getDisplayForSwitch(false);
    if (d == null)
    {
      run.run();
    }
    else
    {
      d.syncExec(run);
    }
  }

  @Override
  public void displayAsyncExec(Runnable run)
  {
    // Unlike the sync variant, with no display the runnable is dropped and never run.
    Display d = getDisplayForSwitch(true);
    if (d == null)
    {
      return;
    }
    d.asyncExec(run);
  }

  protected void displayAsyncExecNoCheck(Runnable run)
  {
    Display d = getDisplayForSwitch(false);
    if (d == null)
    {
      return;
    }
    d.asyncExec(run);
  }

  // Dialog showing text output
  class ResultsDialog extends ScrollableErrorDialog
  {
    /**
     * The text shown, already cut down to _limit lines in the constructor.
     */
    String _output;

    int _limit;

    String _okButtonName;

    public ResultsDialog(GuiAppEditor editor, String title, String output,
      int limit, String okButtonName)
    {
      super(editor, title);

      // Make ths resizeable
      setShellStyle(GuiUtils.DIALOG_STYLE);

      _okButtonName = okButtonName;
      // How many lines can be shown, -1 means unlimited
      _limit = limit;

      // A limit of -1 keeps all lines of the output.
      _output = GuiUtils.limitOutput(AppEditorImpl.this, output, _limit);

      // create runs in the constructor so the shell exists and can be sized before the caller
      // opens it.
      create();

      GuiUtils.adjustDialogSize(getShell(), getShell(), false);
    }

    @Override
    protected void createDialogAreaSubclass(final Composite parent)
    {
      Text text = new Text(parent, SWT.WRAP | SWT.MULTI);
      text.setText(_output);
      text.setFont(GuiUtils.getMonospaceFont());
      text.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent)
    {
      // Without a custom name, the base class's buttons are used. A named OK button always comes
      // with a Cancel button.
      if (_okButtonName == null)
      {
        super.createButtonsForButtonBar(parent);
      }
      else
      {
        createButton(parent, IDialogConstants.OK_ID,
          _okButtonName, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
          IDialogConstants.CANCEL_LABEL, true);

      }
    }
  }

  /**
   * Show message to the user.
   * @param title
   * @param output
   */
  @Override
  public void showMessage(final String title, final String output)
  {
    // The dialog is built and opened on the display thread with limit -1, so the whole output is
    // shown.
    displaySyncExecNoCheck(new Runnable()
      {
        @Override
        public void run()
        {
          ResultsDialog rd =
            new ResultsDialog(AppEditorImpl.this, title, output, -1, null);
          rd.open();
        }
      });
  }

  /**
   * Provide a composite to fill in the dialog area.
   */
  @Override
  public int showCompositeDialog(CompositeDialogPanel panel,
    String title, int limit)
  {
    return showCompositeDialog(panel, title, limit, null, null, true);
  }

  @Override
  public int showCompositeDialog(CompositeDialogPanel panel,
    String title, int limit, String okButtonName,
    String cancelButtonName, boolean blockDialog)
  {
    // The dialog is created and sized before any test hook or open.
    CompositeDialog cd = new CompositeDialog(this, title,
      panel, limit, okButtonName, cancelButtonName);
    cd.setBlockOnOpen(blockDialog);
    // Exposed for tests until open returns. With a non-blocking open that happens right away, so
    // the field is cleared at once.
    _testDialog = cd;
    cd.create();

    GuiUtils.adjustDialogSize(cd.getShell(), getShell(), false);

    // Batch tests never show the dialog: it is closed and OK is reported, and _testDialog is left
    // pointing at it.
    if (Environment.isBatchTestMode())
    {
      cd.close();
      return IDialogConstants.OK_ID;
    }

    // The listener gets a created, sized dialog just before it opens.
    if (_dialogOpenListener != null) {
      _dialogOpenListener.beforeOpen(cd);
    }
    int result = cd.open();
    _testDialog = null;

    return result;
  }

  /**
   * Listener for allowing test input into the dialog prior to opening
   */
  public void setDialogOpenListener(CompositeDialogOpenListener dialogOpenListener)
  {
    _dialogOpenListener = dialogOpenListener;
  }

  /**
   * Check if we should just run the procedure or not. We don't have to run it
   * in the UI thread if we aren't in the UI thread.
   */
  protected boolean isJustRunIt()
  {
    // Running inline is chosen when there is no display, when the caller is not the display
    // thread, when GUI updates are suppressed, or when the current job holds the workspace root
    // rule.
    if (getEffectiveDisplay() == null
      || (getEffectiveDisplay().getThread() != Thread.currentThread())
      || isSuppressGuiUpdate()
      || (Job.getJobManager().currentRule() == _runtime
        .getWorkspaceRoot()))
    {
      return true;
    }
    return false;
  }

  protected static final String TITLE = Messages.AppEditorImpl_Sorry;

  /**
   * Carries the showQuestion answer out of the display-thread runnable.
   */
  private boolean _answer;

  /**
   * Standard way to show busy cursor what a runnable is executed.
   */
  @Override
  public void showWaitCursorWhile(Runnable runnable)
  {
    showWaitCursorWhile(runnable, 0);
  }

  public void showWaitCursorWhile(Runnable runnable, int options)
  {
    try
    {
      // Begin and end are paired through try/finally, so the counters return to their earlier
      // values even when the runnable throws.
      suppressGuiUpdateBegin(options);
      if (isJustRunIt())
      {
        runnable.run();
      }
      else
      {
        BusyIndicator.showWhile(getEffectiveDisplay(), runnable);
      }
    }
    finally
    {
      suppressGuiUpdateEnd(options);
    }
  }

  /**
   * Just bracket the guy running it with the GUI update supression
   *
   * @param runnable
   */
  public void doWaitOptions(Runnable runnable, int options)
  {
    try
    {
      // Same bracketing as showWaitCursorWhile but without a busy cursor, and always on the
      // calling thread.
      suppressGuiUpdateBegin(options);
      runnable.run();
    }
    finally
    {
      suppressGuiUpdateEnd(options);
    }
  }

  /**
   * Standard way to show busy cursor and progress bar while a runnable is
   * executed.
   */
  @Override
  public void showWaitCursorWhileProgress(Runnable runnable,
    String taskName)
  {
    showWaitCursorWhileProgress(runnable, taskName, 0);
  }

  @Override
  public IProgressMonitor getModalProgressMonitor()
  {
    // Never null: with no progress dialog running, callers get the null monitor.
    if (_modalProgressMonitor != null)
    {
      return _modalProgressMonitor;
    }

    return _nullProgressMonitor;
  }

  public void setShowProgressDialogs(boolean show)
  {
    _showProgressDialogs = show;
  }

  public boolean isShowProgressDialogs()
  {
    return _showProgressDialogs;
  }

  /**
   * This is TRUE if the given thread is the parent thread of the current
   * thread.
   */
  public boolean isParentThread(Thread thread)
  {
    // The parent is recorded by childValue when the thread was created. A context that was not
    // inherited has no parent, so only null matches it.
    ThreadContext t = getThreadContext();
    if (thread == t._parentThread)
    {
      return true;
    }

    return false;
  }

  // Adapts a Runnable to IRunnableWithProgress
  protected class RunnableWithProgress implements IRunnableWithProgress
  {

    Runnable _run;

    public RunnableWithProgress(Runnable run)
    {
      _run = run;
    }

    @Override
    public void run(IProgressMonitor monitor)
      throws InvocationTargetException, InterruptedException
    {
      // The progress monitor is ignored; the wrapped task cannot report progress through it.
      _run.run();
    }

  }

  /**
   * Standard way to show busy cursor and progress bar while a runnable is
   * executed. Changes to the GUI are prevented during this time.
   */
  @Override
  public void showWaitCursorWhileProgress(final Runnable runnable,
    final String taskName, final int options)
  {
    // Inline cases and calls with option bit 0x40 run the task directly, skipping the counter
    // bracket below.
    if (!isJustRunIt() && (options & 0x40) == 0)
    {
      try
      {
        ThreadContext t = getThreadContext();
        // The progress-depth bit is added to the caller's options, so isInProgressMonitor is true
        // on this thread for as long as the task runs.
        suppressGuiUpdateBegin(options | WAIT_PROGRESS_MONITOR);

        // Inside an existing modal context no new dialog is opened. The task name becomes a
        // subtask of the running monitor.
        if (ModalContext.getModalLevel() > 0)
        {
          // Already inside a modal context
          String saveTaskName = _modalTaskName;
          try
          {
            if (_modalProgressMonitor != null)
            {
              _modalProgressMonitor.subTask(taskName);
            }
            _modalTaskName = taskName;

            // The task runs inline on the modal context thread, or when progress is ignored.
            // Otherwise it is forked through ModalContext with the null monitor.
            if (ModalContext.isModalContextThread(Thread
              .currentThread())
              || (t._ignoreProgressMonitor > 0))
            {
              runnable.run();
            }
            else
            {
              IRunnableWithProgress runWithProgress =
                new RunnableWithProgress(runnable);

              ModalContext.run(runWithProgress, true // fork
                , _nullProgressMonitor, getEffectiveDisplay());

            }
          }
          finally
          {
            _modalTaskName = saveTaskName;
          }
          return;
        }

        // With progress dialogs off, the task runs on the caller's thread with the counters still
        // raised.
        if (!_showProgressDialogs)
        {
          runnable.run();
          return;
        }

        // Publishes the dialog's monitor for nested calls. beginTask is called only if a task name
        // was already set, and then this task's name is recorded.
        final IRunnableWithProgress runWithProgress =
          new RunnableWithProgress(null)
            {
              @Override
              public void run(final IProgressMonitor monitor)
                throws InvocationTargetException, InterruptedException
              {
                _modalProgressMonitor = monitor;
                if (_modalTaskName != null)
                {
                  monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
                }
                _modalTaskName = taskName;
                runnable.run();
              }
            };

        // In batch tests, with progress ignored, or with no workbench, the task is forked through
        // ModalContext with the null monitor instead of the progress service.
        if (Environment.isBatchTestMode()
          || t._ignoreProgressMonitor != 0
          || !PlatformUI.isWorkbenchRunning())
        {
          ModalContext.run(runWithProgress, true,
            _nullProgressMonitor, getEffectiveDisplay());
        }
        else
        {
          // busyCursorWhile is run on the display thread; it shows a busy cursor and can switch to
          // a progress dialog while the task runs.
          final IProgressService progressService =
            getWorkbench().getProgressService();
          displaySyncExec(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  // A RuntimeException from the task is rethrown unchanged. Any other cause or an
                  // interrupt goes to Util.impossible.
                  progressService.busyCursorWhile(runWithProgress);
                }
                catch (InvocationTargetException e)
                {
                  // Rethrow the RuntimeException that the
                  // runnable may have thrown.
                  Throwable targetException = e.getTargetException();
                  // A RuntimeException from the task is rethrown unwrapped so callers see the
                  // original failure; any other cause fails as impossible, as below.
                  if (targetException instanceof RuntimeException)
                  {
                    throw (RuntimeException)targetException;
                  }
                  Util.impossible(e);
                }
                catch (InterruptedException e)
                {
                  Util.impossible(e);
                }
              }
            });
        }
      }
      catch (InterruptedException ex)
      {
        Util.impossible(ex);
        return;
      }
      catch (InvocationTargetException ex)
      {
        // Rethrow the RuntimeException that the
        // runnable may have thrown.
        Throwable targetException = ex.getTargetException();
        // Same unwrapping as above, for the ModalContext.run paths.
        if (targetException instanceof RuntimeException)
        {
          throw (RuntimeException)targetException;
        }
        Util.impossible(ex);
        return;
      }
      finally
      {
        // The counters are lowered even when the task throws.
        suppressGuiUpdateEnd(options | WAIT_PROGRESS_MONITOR);
        // A nested call leaves depth at 1 and keeps the monitor. Only the outermost call, with
        // depth back to 0, clears it.
        if (!isInProgressMonitor())
        {
          _modalProgressMonitor = null;
        }
      }
    }
    else
    {
      // Direct run: the thread's counters stay as they were.
      runnable.run();
    }
  }

  @Override
  public void setupHelpContext(Object obj, String helpContext)
  {
    // The help id goes through the capabilities' mangling first. Objects of a type not listed
    // below get no help.
    String contextId = getCapabilities().mangleHelpTopicId(helpContext);
    IWorkbenchHelpSystem helpSys =
      PlatformUI.getWorkbench().getHelpSystem();

    if (obj instanceof IAction)
    {
      helpSys.setHelp((IAction)obj, contextId);
    }
    else if (obj instanceof Menu)
    {
      helpSys.setHelp((Menu)obj, contextId);
    }
    else if (obj instanceof MenuItem)
    {
      helpSys.setHelp((MenuItem)obj, contextId);
    }
    else if (obj instanceof Control)
    {
      helpSys.setHelp((Control)obj, contextId);
    }
  }

  /**
   *  Show the help context in an external browser.
   */
  @Override
  public void showHelpContext(String helpContext)
  {
    String mangledContext = getCapabilities().mangleHelpTopicId(helpContext);
    // Without a help context, or with no related topics, nothing opens. Otherwise the first
    // topic's link opens in the external browser.
    IContext context = HelpSystem.getContext(mangledContext);

    if (context == null)
    {
      return;
    }

    URL url;
    try
    {
      IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
      IHelpResource[] help = context.getRelatedTopics();
      if (help.length > 0)
      {
        url = new URL(help[0].getHref());
        if (url != null)
        {
          browser.openURL(url);
        }
      }
    }
    catch (PartInitException | MalformedURLException e)
    {
      Util.impossible(NLS.bind(Messages.GuiUtils_BugHelpLink, e));
    }
  }

  public void showFileNotFound(File file)
  {

    // The canonical path is preferred; if it cannot be resolved, the bare file name is used.
    try
    {
      showError(NLS.bind(Messages.AppEditorImpl_FileNotFound,
                                file.getCanonicalPath()));
    }
    catch (IOException e)
    {
      showError(NLS.bind(Messages.AppEditorImpl_FileNotFound,
        file.getName()));
    }
  }

  /**
   * @param title
   * @param question
   * @return true if yes-type answer, false otherwise
   */
  @Override
  public boolean showQuestion(final String title, final String question)
  {
    // The question is recorded in the test fields on every call. Batch tests return the preset
    // answer instead of showing a dialog.
    displaySyncExecNoCheck(new Runnable()
      {
        @Override
        public void run()
        {
          // To check error messages in test cases
          _testModeMessage = question;
          _testModeSeverity = IStatus.INFO;
          if (_log.isDebugEnabled())
          {
            _log.debug("Test mode question was: " + question);
          }

          // The answer is stored in _answer on the display thread and read back after syncExec
          // returns.
          if (Environment.isBatchTestMode())
          {
            _answer = _testModeQuestionAnswer;
            if (_log.isDebugEnabled())
            {
              _log.debug("Test mode answer saying: " + _answer);
            }
          }
          else
          {
            _answer =
              showMessageDialog(MessageDialog.QUESTION, title, question);
          }
        }
      });
    return _answer;
  }

  /**
   * @param title
   * @param question
   * @param choices
   * @param initialChoice
   * @return chosen index, where <b>-1</b> means cancel
   */
  @Override
  public int showQuestion(String title, String question, String[] choices,
    int initialChoice)
  {
    // The custom control supplies the choice. A cancelled confirm gives -1 whatever was selected.
    QuestionWithMultiChoicesControl control =
      new QuestionWithMultiChoicesControl(choices, initialChoice);
    if (showCustomConfirm(title, question, control))
    {
      return control.getChoice();
    }
    else
    {
      return -1;
    }
  }

  protected class ResizeMessageDialog extends MessageDialog
  {
    public ResizeMessageDialog(final Shell parent, final String dialogTitle,
      final Image dialogTitleImage, final String dialogMessage,
      final int dialogImageType, final String[] dialogButtonLabels,
      final int defaultIndex)
    {
      // create runs in the constructor so the dialog can be made resizable and sized to its parent
      // before open.
      super(parent, dialogTitle, dialogTitleImage, dialogMessage,
        dialogImageType, dialogButtonLabels, defaultIndex);

      // Make ths resizeable
      setShellStyle(GuiUtils.DIALOG_STYLE);

      create();

      GuiUtils.adjustDialogSize(getShell(), parent, false);
    }

  }

  /**
   * Decide how to make the dialog.
   */
  protected String[] makeButtons(int type)
  {
    return makeButtons(type, true);
  }

  protected String[] makeButtons(int type, boolean showCopyBugReportToClipboardButton)
  {
    // Button order matters: handleButtons reads the chosen index, and index 1 of an error dialog
    // is the copy-bug-report button.
    String[] buttons;

    // Decide how to handle the response
    switch (type)
    {
      case MessageDialog.ERROR :
      // ERROR and every type not listed here, such as WARNING, share this case.
      default :
        // The content is the message
        if (showCopyBugReportToClipboardButton)
        {
          buttons = new String[]
            { IDialogConstants.OK_LABEL, Messages.AppEditorImpl_CopyBugReportToClipboard };
        }
        else
        {
          buttons = new String[]
            {IDialogConstants.OK_LABEL};
        }
        break;
      case MessageDialog.QUESTION :
        buttons =
          new String[]
            { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };

        break;
      case MessageDialog.INFORMATION :

        buttons = new String[]
          { IDialogConstants.OK_LABEL };
        break;
      case MessageDialog.CONFIRM :
        buttons = new String[]
          { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };

        break;
    }
    return buttons;
  }

  protected boolean handleButtons(int type, int button,
    String requestSupportMessage)
  {
    // Decide how to handle the response
    switch (type)
    {
      // Error and unlisted types return false. Button 1 builds a bug report from the support
      // message and puts its text on the clipboard.
      case MessageDialog.ERROR :
      default :
        // Copy bug report to clipboard
        if (button == 1)
        {
          IStatus status =
            new Status(IStatus.ERROR, getPluginId(), requestSupportMessage);
          BugReport bugReport = createBugReport(status);
          putTextOnClipboard(bugReport.toString());
        }
        return false;
      case MessageDialog.QUESTION :
        // For a question or a confirm, only button 0 (Yes or OK) counts as agreement. Any other
        // index, or a closed dialog, gives false.
        if (button == 0)
        {
          return true;
        }
        else
        {
          return false;
        }
      case MessageDialog.INFORMATION :
        return false;
      case MessageDialog.CONFIRM :
        if (button == 0)
        {
          return true;
        }
        else
        {
          return false;
        }
    }
  }

  protected boolean showMessageDialog(int type, String title, String message)
  {
    // The message also serves as the support text for a bug report.
    return showMessageDialog(type, title, message, message);
  }


  /**
   * Show the message with the given type.
   */
  protected boolean showMessageDialog(int type, String title, String message, String requestSupportMessage)
  {
    return showMessageDialog(type, title, message, requestSupportMessage, true);
  }

  protected boolean showMessageDialog(int type, String title, String message, String requestSupportMessage, boolean showCopyBugReportToClipboardButton)
  {
    // The message type also picks the buttons.
    return showMessageDialog(type, type, title, message, requestSupportMessage, showCopyBugReportToClipboardButton);
  }

  protected boolean showMessageDialog(int messageType,
    int buttonsType, String title, String message, String requestSupportMessage,
                                      boolean showCopyBugReportToClipboardButton)
  {
    // The dialog runs on the display thread, and its answer comes back through the one-element
    // array.
    final boolean[] result = new boolean[1];
    displaySyncExecNoCheck(new MessageDialogRunnable(this, buttonsType,
      showCopyBugReportToClipboardButton, title, message, messageType,
      result, requestSupportMessage));

    return result[0];
  }

  /**
   * Display a custom dialog.
   */
  protected boolean displayCustomDialog(final int type,
    final String title, final String message,
    final String requestSupportMessage,
    final AppEditor.DialogBodyCreator dbc)
  {
    // Same pattern as showMessageDialog, except that dbc builds the body below the message and
    // button 0 is the default.
    final boolean[] result = new boolean[1];
    displaySyncExecNoCheck(new Runnable()
      {
        @Override
        public void run()
        {
          String[] buttons = makeButtons(type);

          MessageDialog md =
            new ResizeMessageDialog(getShell(), title, null, message,
              type, buttons, 0)
              {
                @Override
                protected Control createCustomArea(final Composite parent)
                {
                  // The body creator returns an Object, which is cast to the SWT control placed in
                  // the dialog.
                  return (Control)dbc.createDialogBody(parent);
                }

              };

          int button = md.open();
          // The type chooses both the buttons and how the pressed index is read.
          result[0] = handleButtons(type, button, requestSupportMessage);
        }
      });

    return result[0];
  }

  @Override
  public boolean showCustomConfirm(String title, String message, AppEditor.DialogBodyCreator dbc)
  {
    // Returns true only when OK, button 0, is pressed.
    return displayCustomDialog(MessageDialog.CONFIRM, title, message, message, dbc);
  }

  @Override
  public boolean showCustomQuestion(String title, String message, AppEditor.DialogBodyCreator dbc)
  {
    return displayCustomDialog(MessageDialog.QUESTION, title, message, message, dbc);
  }

  @Override
  public void showCustomDialog(int type, String title, String message,
    final String requestSupportMessage,
                               final AppEditor.DialogBodyCreator dbc)
  {
    displayCustomDialog(type, title, message, requestSupportMessage, dbc);
  }


  @Override
  public void showError(Throwable ex, boolean showCopyBugReportToClipboardButton)
  {
    // The exception's own message becomes both the title and the message passed on.
    showError(ex.getMessage(), ex, showCopyBugReportToClipboardButton);
  }

  @Override
  public void showError(Throwable ex)
  {
    showError(ex, true);
  }

  public void showError(final IStatus status)
  {
    // Batch tests record the status and skip the dialog.
    if (logAndHandleTest(status.toString(), status.getSeverity(),
      status.getException()))
    {
      return;
    }

    // The status has the message
    displaySyncExecNoCheck(new Runnable()
      {
        @Override
        public void run()
        {
          // Null title and message let ErrorDialog take both from the status.
          ErrorDialog.openError(getShell(), null, null, status);
        }
      });
  }

  @Override
  public void showError(final String message, final Throwable ex)
  {
    showError(message, ex, true);
  }

  public void showError(final String message, final Throwable ex, boolean showCopyBugReportToClipboardButton)
  {
    // The message doubles as the dialog title, while the body combines it with the exception text.
    // The full exception string feeds the bug report.
    String displayMessage = getDisplayMessage(message, ex);

    if (logAndHandleTest(displayMessage, IStatus.ERROR, ex))
    {
      return;
    }

    // Logging comes first, so batch tests and dialogs both leave a log entry.
    showMessageDialog(MessageDialog.ERROR, message, displayMessage,
      Util.getExceptionString(ex), showCopyBugReportToClipboardButton);
  }

  /**
   * Shows and error with a cancel option (in place of the OK option).
   */
  public boolean showErrorWithCancel(final String message, final Throwable ex)
  {
    // This variant skips logAndHandleTest, so it neither logs nor takes the batch-test shortcut.
    String displayMessage = getDisplayMessage(message, ex);

    // Error icon with OK/Cancel buttons, handled as a confirm: true only for OK. The
    // copy-bug-report button is not offered.
    return showMessageDialog(MessageDialog.ERROR, MessageDialog.CONFIRM, message,
      displayMessage, Util.getExceptionString(ex), false);
  }

  protected String getDisplayMessage(String message, Throwable ex)
  {
    // Example: message "Save failed" with exception text "disk full" gives "Save failed:" plus a
    // blank line and the user form of the exception message. When the two messages are equal or
    // the message is null, only the exception part remains, and a null exception gives an empty
    // string.
    String displayMessage = "";
    if (message != null && ex != null && !message.equals(ex.getMessage()))
    {
      displayMessage = message;

      if (ex != null)
      {
        displayMessage += ":\n\n";
      }
    }

    if (ex != null)
    {
      displayMessage +=
        Util.getExceptionMessage(ex, Util.FOR_USER);
    }
    return displayMessage;
  }

  protected boolean logAndHandleTest(final String displayMessage,
    int severity, Throwable ex)
  {
    // Severities other than INFO, WARNING and ERROR are not logged.
    switch (severity)
    {
      case IStatus.INFO :
        _log.info(displayMessage);
        break;
      case IStatus.WARNING :
        _log.warn(displayMessage);
        break;
      case IStatus.ERROR :
        _log.error(displayMessage, ex);
        break;
      default :
        break;
    }

    // To check error messages in test cases
    if (Environment.isBatchTestMode())
    {
      // In batch test mode the last message is recorded for assertions, and true tells the caller
      // to skip the dialog.
      _testModeMessage = displayMessage;
      _testModeSeverity = severity;
      _testModeException = ex;
      if (_log.isDebugEnabled())
      {
        _log.debug("Test mode messages/ex was: " + _testModeMessage, _testModeException);
      }

      return true;
    }
    return false;
  }

  @Override
  public void showError(final String message)
  {
    showError(message, MessageDialog.ERROR);
  }

  @Override
  public void showError(final String message, final int messageType)
  {
    showError(null, message, messageType);
  }

  @Override
  public void showError(final String title, final String message,
    final int messageType)
  {
    // Logged as ERROR whatever messageType is passed; the type affects only the dialog.
    if (logAndHandleTest(message, IStatus.ERROR, null))
    {
      return;
    }

    showMessageDialog(messageType, title, message);
  }

  @Override
  public void showWarning(String message)
  {
    // WARNING has no case of its own in makeButtons, so the dialog shows OK and the
    // copy-bug-report button.
    if (logAndHandleTest(message, IStatus.WARNING, null))
    {
      return;
    }

    showMessageDialog(MessageDialog.WARNING, null, message);
    return;
  }

  @Override
  public void showInfo(String title, String message)
  {
    // Logged at INFO. Batch tests record it instead of showing the dialog.
    if (logAndHandleTest(message, IStatus.INFO, null))
    {
      return;
    }

    showMessageDialog(MessageDialog.INFORMATION, title, message);
    return;
  }

  /**
   * Notified before a CompositeDialog is opened.
   */
  public interface CompositeDialogOpenListener
  {
    /**
     * Called by showCompositeDialog after the dialog is created and sized and just before open. It
     * is not called in batch test mode.
     */
    void beforeOpen(CompositeDialog dialog);
  }
}
