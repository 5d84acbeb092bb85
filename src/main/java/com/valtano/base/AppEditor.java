/*
 * Declares the services the GUI editor gives the model: dialogs and error reports, clipboard and
 * undo, running code on the display thread, and state kept per main node such as execution
 * statuses and modified listeners. The runtime reaches it through AppRuntime.getEditor and calls
 * back into it, for example to queue an error about a file it cannot read, or to leave a changed
 * main node unsaved while an editor part shows it.
 */
package com.valtano.base;

import java.net.URL;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorPart;

import com.valtano.util.AbstractBugReport;
import com.valtano.util.BugReport;

public interface AppEditor {
    boolean hasGui();
    BaseExecutionStatus getExecStatus(BaseMainNode node);
    void addExecStatus(BaseMainNode node, BaseExecutionStatus es);
    void forgetExecStatus(BaseMainNode node);
    boolean hasCapability(int category, int function);
    void openResource(String fullPath);
    int getUnsavedCount();
    void doUndo();
    void doRedo();
    boolean isPasteAllowed(IBaseTree tree, BaseNode targetNode, List<BaseNode> sourceNodes, boolean asParent);
    void resetClipboard();
    String actionToString(int action);
    void suppressGuiUpdateBegin(int options);
    void suppressGuiUpdateEnd(int options);
    /**
     * While this is true, the runtime's mainNodeChanged returns at once, so a changed main node is
     * neither marked dirty nor saved.
     */
    boolean isSuppressMarkingDirty();
    boolean isIgnoreUndoRedo();
    boolean isDependencyValidation();
    void showMessage(String title, String output);
    void showWaitCursorWhile(Runnable runnable);
    void setupHelpContext(Object obj, String helpContext);
    void showHelpContext(String helpContext);
    boolean showQuestion(String title, String question);
    int showQuestion(String title, String question, String[] choices, int initialChoice);
    boolean showCustomConfirm(String title, String message, DialogBodyCreator dbc);
    boolean showCustomQuestion(String title, String message, DialogBodyCreator dbc);
    void showCustomDialog(int type, String title, String message, String requestSupportMessage,
            DialogBodyCreator dbc);
    void showError(String message, Throwable ex);
    void showError(String message);
    void showError(String message, int messageType);
    void showError(String title, String message, int messageType);
    void showWarning(String message);
    void refreshMainNode(BaseMainNode node);
    String getPluginId();
    /**
     * A non-null result makes mainNodeChanged leave a changed main node dirty for the user to
     * save, instead of saving it at once or at the end of deferred save mode.
     */
    IEditorPart findOpenEditor(BaseMainNode node);
    Cap getCapabilities();
    /**
     * The runtime's validateContainer uses this to list the main node files under a container and
     * to validate each one.
     */
    DependencyManager getDependencyManager();
    URL getResource(String path);
    AppRuntime getRuntime();
    void openResource(IFile file);
    BugReport createBugReport(IStatus status);
    AbstractBugReport createSupportRequest();
    /**
     * The runtime's synchronized findMainNode queues its read-failure error through this, so the
     * dialog is not shown while the runtime's lock is held.
     */
    void displayAsyncExec(Runnable run);
    void displayExec(Runnable run, boolean sync);
    void displaySyncExec(Runnable run);
    void dispose();
    List<BaseNode> getClipboardNode();
    IProgressMonitor getModalProgressMonitor();
    String getVersion();
    boolean isStandalone();
    boolean isSuppressGuiUpdate();
    void putTextOnClipboard(String text);
    void setStandalone(boolean standalone);
    void showError(Throwable ex);
    void showError(Throwable ex, boolean showCopyBugReportToClipboardButton);
    void showInfo(String title, String message);
    void showWaitCursorWhileProgress(Runnable runnable, String taskName);
    void showWaitCursorWhileProgress(Runnable runnable, String taskName, int options);
    IUndoContext getCurrentUndoContext();
    List<BaseNode> getPasteSource();
    // Called by the model (AppEditorImpl has them)
    ModifiedListener getModifiedListener(BaseMainNode node);
    Class getFormClassForClass(Class nodeClass);
    void asyncShowProperties(BaseNode node, TreeActionComposite cAction);
    void showPropertySheet(BaseNode node, PropertyResultListener prl, TreeActionComposite cAction);
    void showPropertySheetReadOnly(BaseNode node);
    void doCopy(IBaseTree tree, List<BaseNode> nodes);
    void doCut(IBaseTree tree, BaseNode node, TreeActionComposite deleteActions, List nodesToDelete);
    void doPaste(IBaseTree tree, BaseNode targetNode, int position, TreeActionComposite cAction, boolean parent);
    /**
     * Builds the custom body of the dialogs opened by showCustomConfirm, showCustomQuestion and
     * showCustomDialog; the parent and the result are typed Object, so the interface names no
     * widget class.
     */
    interface DialogBodyCreator {
        Object createDialogBody(Object parent);
    }
}
