package com.valtano.gui;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchWindow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtano.base.AppRuntime;
import com.valtano.base.Cap;

public class GuiUtils {
    static Logger _log = LoggerFactory.getLogger(GuiUtils.class);
    public static final int DIALOG_STYLE = SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL;
    public static final int WAIT_TIME = 100;

    public static class ScrolledCompositeHelper {
        public Composite _composite;
        public ScrolledComposite _scrolledComposite;
    }

    public static class Wake {
        public volatile boolean _sleeping;
        public volatile boolean _waitThreadDone;
    }

    public static String createWizardElement(String a, String b, String c, Cap cap) { return null; } // TODO-GAP
    public static void addContribution(GuiAppEditor e, String s) { } // TODO-GAP
    public static void adjustDialogLocation(Shell a, Shell b, boolean c) { } // TODO-GAP
    public static void adjustDialogSize(Shell a, Shell b, boolean c) { } // TODO-GAP
    public static Control createBoldLabel(Composite c, String s) { return null; } // TODO-GAP
    public static IContributionItem createContributionItem(IWorkbenchWindow w, String id) { return null; } // TODO-GAP
    public static IContributionItem createContributionItem(IWorkbenchWindow w, String id, ImageDescriptor d) { return null; } // TODO-GAP
    public static Text createNumericText(Composite c) { return null; } // TODO-GAP
    public static void getClassLoaded() { } // TODO-GAP
    public static Font getMonospaceFont() { return null; } // TODO-GAP
    public static ViewerFilter getReposObjectFilter(AppRuntime r, String s, boolean a, boolean b) { return null; } // TODO-GAP
    public static void guiImpossible(String s, Exception e) { } // TODO-GAP
    public static String limitOutput(GuiAppEditor e, String s, int n) { return null; } // TODO-GAP
    public static int operationToTransferAction(int op) { return 0; } // TODO-GAP
    public static void processEvents() { } // TODO-GAP
    public static void pushButton(Button b) { } // TODO-GAP
    public static void setCompWidth(Control c, int w) { } // TODO-GAP
    public static void setControlVisible(Control c, boolean v) { } // TODO-GAP
    public static void setTextColumns(Text t, int n) { } // TODO-GAP
    public static void setupScrolledComposite(Composite c, ScrolledCompositeHelper h) { } // TODO-GAP
    public static void setupScrolledCompositeAfter(Composite c, ScrolledCompositeHelper h) { } // TODO-GAP
    public static void sleep(int ms) { } // TODO-GAP
}
