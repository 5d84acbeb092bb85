package com.valtano.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** For the tests: works in a dialog that the program opens, from the event loop that runs while it is open. */
public final class DialogDriver {

    /**
     * Runs the opener; once a shell whose dialog is of the given class is open, runs the work on it and closes it if
     * the work left it open. Returns when that is done, with the workbench window active again (there may be no
     * window manager to give it back the focus); rethrows what the work threw.
     */
    public static void drive(Class<?> dialogClass, Runnable opener, Consumer<Shell> work) throws Throwable {
        Display display = Display.getCurrent();
        Throwable[] failure = new Throwable[1];
        boolean[] done = new boolean[1];
        long end = System.currentTimeMillis() + 20000;
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                Shell shell = Arrays.stream(display.getShells())
                    .filter(s -> s.isVisible() && dialogClass.isInstance(s.getData())).findFirst().orElse(null);
                if (shell == null && System.currentTimeMillis() < end) {
                    display.timerExec(50, this);
                    return;
                }
                try {
                    if (shell == null) {
                        throw new AssertionError("no " + dialogClass.getSimpleName() + " opened");
                    }
                    work.accept(shell);
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    if (shell != null && !shell.isDisposed()) {
                        shell.close();
                    }
                    done[0] = true;
                }
            }
        });
        opener.run();
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
        while (display.readAndDispatch()) {
            // let the activation through
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** The button with this label. */
    public static Button button(Composite c, String label) {
        return find(c, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
    }

    /** The texts of the labels and text fields, in order. */
    public static List<String> texts(Composite c) {
        List<String> texts = new ArrayList<>();
        for (Control ch : find(c, Control.class)) {
            if (ch instanceof Label || ch instanceof Text) {
                texts.add(ch instanceof Label ? ((Label) ch).getText() : ((Text) ch).getText());
            }
        }
        return texts;
    }

    public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite) {
                found.addAll(find((Composite) c, type));
            }
        }
        return found;
    }
}
