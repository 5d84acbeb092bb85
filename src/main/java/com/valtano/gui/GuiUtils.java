package com.valtano.gui;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.Cap;
import com.valtano.util.Util;

/**
 * Static helpers for the SWT/JFace side: dialogs, layout, scrolling, commands, the run-time new
 * wizard contribution, and waiting while the event loop runs.
 */
public class GuiUtils {
    static final Logger _log = LoggerFactory.getLogger(GuiUtils.class);

    /** Shell style of the resizable modal dialogs. */
    public static final int DIALOG_STYLE = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL;

    /** Default wait, in milliseconds, before a test pushes the OK button. */
    public static final int WAIT_TIME = 100;

    /** Id of the run-time newWizards extension; a second addContribution replaces it. */
    private static final String NEW_WIZARDS_EXTENSION = "transform";

    /**
     * The scrolled composite made by setupScrolledComposite and the composite inside it that the
     * caller fills before setupScrolledCompositeAfter.
     */
    public static class ScrolledCompositeHelper {
        public Composite _composite;
        public ScrolledComposite _scrolledComposite;
    }

    /**
     * Shared between a sleeping UI thread (SleepRunnable) and the thread that wakes it.
     */
    public static class Wake {
        // The sleeper is asleep until SleepRunnable clears this at its end
        public volatile boolean _sleeping = true;
        public volatile boolean _waitThreadDone;
    }

    /**
     * Makes GuiUtils loaded and initialized; called first in the editor's construction.
     */
    public static void getClassLoaded() {
        _log.debug("GuiUtils loaded");
    }

    /**
     * One &lt;wizard&gt; element of org.eclipse.ui.newWizards for a node type. The type name is
     * passed to the wizard class as its initialization data ("class:data").
     */
    public static String createWizardElement(String typeName, String shortName, String wizardClass,
            Cap cap) {
        return "<wizard id='" + cap.getCategoryId() + ".new." + shortName + "'"
            + " name='" + typeName + "'"
            + " class='" + wizardClass + ":" + typeName + "'"
            + " category='" + cap.getCategoryId() + "' project='false'>"
            + "<description>" + NLS.bind(Messages.GuiUtils_CreateA, typeName) + "</description>"
            + "</wizard>\n";
    }

    /**
     * Adds plugin.xml markup to the extension registry at run time, contributed by the editor's
     * bundle; an earlier run-time contribution of the same extension is removed first.
     */
    public static void addContribution(GuiAppEditor editor, String markup) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        Object token = ((ExtensionRegistry)registry).getTemporaryUserToken();
        Bundle bundle = Platform.getBundle(editor.getPluginId());
        IExtension old = registry.getExtension(bundle.getSymbolicName() + "." + NEW_WIZARDS_EXTENSION);
        if (old != null) {
            registry.removeExtension(old, token);
        }
        ByteArrayInputStream is = new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8));
        if (!registry.addContribution(is, ContributorFactoryOSGi.createContributor(bundle), false,
                null, null, token)) {
            _log.warn("Contribution not added: " + markup);
        }
    }

    /**
     * Keeps the dialog on the parent's monitor: it is shrunk to the monitor's client area and
     * moved inside it. With center it is also centred over the parent.
     */
    public static void adjustDialogSize(Shell dialog, Shell parent, boolean center) {
        Rectangle area = getMonitorArea(dialog, parent);
        Rectangle b = dialog.getBounds();
        b.width = Math.min(b.width, area.width);
        b.height = Math.min(b.height, area.height);
        if (center && parent != null && parent != dialog) {
            Rectangle p = parent.getBounds();
            b.x = p.x + (p.width - b.width) / 2;
            b.y = p.y + (p.height - b.height) / 2;
        }
        b.x = Math.max(area.x, Math.min(b.x, area.x + area.width - b.width));
        b.y = Math.max(area.y, Math.min(b.y, area.y + area.height - b.height));
        dialog.setBounds(b);
    }

    /**
     * Centres the dialog over its parent and keeps it on the monitor; with allowResize a dialog
     * larger than the monitor is shrunk to fit.
     */
    public static void adjustDialogLocation(Shell dialog, Shell parent, boolean allowResize) {
        if (allowResize) {
            adjustDialogSize(dialog, parent, true);
            return;
        }
        Rectangle area = getMonitorArea(dialog, parent);
        Point size = dialog.getSize();
        Rectangle p = parent != null ? parent.getBounds() : area;
        int x = p.x + (p.width - size.x) / 2;
        int y = p.y + (p.height - size.y) / 2;
        dialog.setLocation(Math.max(area.x, Math.min(x, area.x + area.width - size.x)),
            Math.max(area.y, Math.min(y, area.y + area.height - size.y)));
    }

    private static Rectangle getMonitorArea(Shell dialog, Shell parent) {
        Shell s = parent != null ? parent : dialog;
        Monitor m = s.getMonitor();
        return m != null ? m.getClientArea() : s.getDisplay().getClientArea();
    }

    /**
     * A label in the bold variant of the parent's font.
     */
    public static Control createBoldLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        FontData[] fd = parent.getFont().getFontData();
        String key = GuiUtils.class.getName() + ".bold." + fd[0].toString();
        if (!JFaceResources.getFontRegistry().hasValueFor(key)) {
            JFaceResources.getFontRegistry().put(key, fd);
        }
        label.setFont(JFaceResources.getFontRegistry().getBold(key));
        return label;
    }

    /**
     * A push item for the command; its label and enablement come from the command.
     */
    public static IContributionItem createContributionItem(IWorkbenchWindow window, String commandId) {
        return createContributionItem(window, commandId, null);
    }

    public static IContributionItem createContributionItem(IWorkbenchWindow window, String commandId,
            ImageDescriptor icon) {
        CommandContributionItemParameter p = new CommandContributionItemParameter(window, null,
            commandId, CommandContributionItem.STYLE_PUSH);
        p.icon = icon;
        return new CommandContributionItem(p);
    }

    /**
     * A text field that takes only an optional minus sign and digits.
     */
    public static Text createNumericText(Composite parent) {
        final Text text = new Text(parent, SWT.BORDER);
        text.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event e) {
                String t = text.getText();
                String after = t.substring(0, e.start) + e.text + t.substring(e.end);
                e.doit = after.matches("-?\\d*");
            }
        });
        return text;
    }

    public static Font getMonospaceFont() {
        return JFaceResources.getTextFont();
    }

    /**
     * A filter for resource trees that keeps what leads to the repository folder reposType: the
     * projects the runtime supports (writable ones when allowWrites), their folder named reposType
     * with its subfolders, and, unless dirOnly, the files there whose node type has that
     * repository type. Elements that are not resources pass.
     */
    public static ViewerFilter getReposObjectFilter(final AppRuntime runtime, final String reposType,
            final boolean dirOnly, final boolean allowWrites) {
        return new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (!(element instanceof IResource)) {
                    return true;
                }
                IResource res = (IResource)element;
                IProject project = res.getProject();
                if (project != null && !(allowWrites ? runtime.isProjectWritable(project)
                        : runtime.isProjectSupported(project))) {
                    return false;
                }
                IPath path = res.getFullPath();
                if (path.segmentCount() >= 2 && !path.segment(1).equals(reposType)) {
                    return false;
                }
                if (res.getType() == IResource.FILE) {
                    if (dirOnly) {
                        return false;
                    }
                    BaseTypeNode type = runtime.getResourceType(res);
                    return type != null && reposType.equals(type.getRepositoryType());
                }
                return true;
            }
        };
    }

    /**
     * Reports a fault found while building GUI parts without throwing it to the caller: it is
     * logged and shown to the user.
     */
    public static void guiImpossible(final String message, final Exception ex) {
        _log.error(message, ex);
        final AppEditor editor = AppEditorHelper.getEditor();
        if (editor != null) {
            editor.displayAsyncExec(new Runnable() {
                public void run() {
                    editor.showError(message, ex);
                }
            });
        }
    }

    /**
     * Keeps the first limit lines of output (all of them when limit is negative) and says how many
     * were left off.
     */
    public static String limitOutput(GuiAppEditor editor, String output, int limit) {
        if (output == null || limit < 0) {
            return output;
        }
        String[] lines = output.split("\n", -1);
        if (lines.length <= limit) {
            return output;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            sb.append(lines[i]).append('\n');
        }
        sb.append(NLS.bind(Messages.GuiUtils_OutputLength, limit, lines.length));
        return sb.toString();
    }

    /**
     * Maps DND.DROP_COPY to the copy action (2) and DND.DROP_MOVE to the move action (1).
     */
    public static int operationToTransferAction(int operation) {
        switch (operation) {
        case DND.DROP_COPY:
            return BaseNodeImpl.COPY;
        case DND.DROP_MOVE:
            return BaseNodeImpl.MOVE;
        default:
            Util.impossible("Unsupported operation: " + operation);
            return -1;
        }
    }

    /**
     * Runs the pending events of the UI thread; does nothing on other threads.
     */
    public static void processEvents() {
        Display display = Display.getCurrent();
        if (display == null) {
            return;
        }
        while (!display.isDisposed() && display.readAndDispatch()) {
            // keep dispatching
        }
    }

    /**
     * Acts as if the user clicked the button.
     */
    public static void pushButton(Button button) {
        if (button != null && !button.isDisposed() && button.isEnabled()) {
            button.notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * Sets the preferred width of a control in a com.valtano.gui.eclipse.GridLayout.
     */
    public static void setCompWidth(Control control, int width) {
        getEclipseGridData(control).widthHint = width;
    }

    /**
     * Shows or hides a control; a hidden one takes no room in the parent's layout.
     */
    public static void setControlVisible(Control control, boolean visible) {
        if (control.getLayoutData() instanceof GridData) {
            ((GridData)control.getLayoutData()).exclude = !visible;
        }
        control.setVisible(visible);
        control.getParent().layout(true, true);
    }

    /**
     * Makes the text field wide enough for the given number of average characters.
     */
    public static void setTextColumns(Text text, int columns) {
        GC gc = new GC(text);
        try {
            getEclipseGridData(text).widthHint =
                (int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * columns);
        } finally {
            gc.dispose();
        }
    }

    private static com.valtano.gui.eclipse.GridData getEclipseGridData(Control control) {
        if (!(control.getLayoutData() instanceof com.valtano.gui.eclipse.GridData)) {
            control.setLayoutData(new com.valtano.gui.eclipse.GridData());
        }
        return (com.valtano.gui.eclipse.GridData)control.getLayoutData();
    }

    /**
     * Puts a scrolled composite into parent (which has a GridLayout) with a composite inside it for
     * the caller's content; setupScrolledCompositeAfter finishes it once the content is there.
     */
    public static void setupScrolledComposite(Composite parent, ScrolledCompositeHelper sch) {
        sch._scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        sch._scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sch._scrolledComposite.setExpandHorizontal(true);
        sch._scrolledComposite.setExpandVertical(true);
        sch._composite = new Composite(sch._scrolledComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        sch._composite.setLayout(layout);
        sch._composite.setBackground(parent.getBackground());
        sch._scrolledComposite.setContent(sch._composite);
    }

    /**
     * Sizes the scrolled composite to its content, at most half the screen high (it scrolls
     * beyond that).
     */
    public static void setupScrolledCompositeAfter(Composite parent, ScrolledCompositeHelper sch) {
        Point size = sch._composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        sch._scrolledComposite.setMinSize(size);
        GridData data = (GridData)sch._scrolledComposite.getLayoutData();
        data.heightHint = Math.min(size.y, parent.getMonitor().getClientArea().height / 2);
        if (data.heightHint < size.y) {
            data.widthHint = size.x + sch._scrolledComposite.getVerticalBar().getSize().x;
        }
    }

    /**
     * Waits ms milliseconds. On the UI thread the event loop keeps running meanwhile.
     */
    public static void sleep(int ms) {
        Display display = Display.getCurrent();
        if (display != null) {
            new SleepRunnable(ms, display).run();
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * For tests: from another thread, waits waitTime ms (-1: WAIT_TIME) and then pushes the OK
     * button of the composite dialog that is open (AppEditorImpl._testDialog).
     */
    public static void waitAndPushOk(int waitTime) {
        new Thread(new WaitAndPushOkRunnable(waitTime, Display.getCurrent()),
            "waitAndPushOk").start();
    }
}
