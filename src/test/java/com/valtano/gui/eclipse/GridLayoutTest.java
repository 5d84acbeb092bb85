/*
 * Lays out six controls on a fresh shell with a three-column GridLayout and checks their bounds.
 * Row 0 holds a and the two-column wide. Rows 1–2 hold tall in column 0, with right spanning
 * columns 1–2 in row 1. Because hidden is invisible, d takes column 1 of row 2. The assertions
 * expect a margin of 5 on each outer edge, with marginLeft adding 7 on the left.
 */
package com.valtano.gui.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.valtano.gui.GuiUtils;
import com.valtano.uitest.WorkbenchTest;

/** J5: the form layout's columns, spans, alignment, grabbing and hidden controls. */
@WorkbenchTest
class GridLayoutTest {

    @Test
    void spansAlignsGrabsAndSkipsHiddenControls() {
        Shell shell = new Shell();
        try {
            GridLayout layout = new GridLayout(3, false);
            layout.marginLeft = 7;
            shell.setLayout(layout);
            // row 0: a | wide (2 columns, fills and grabs)
            Control a = label(shell, "a", new GridData());
            Control wide = label(shell, "wide", new GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));
            wide.setLayoutData(withSpan((GridData)wide.getLayoutData(), 2, 1));
            // rows 1-2: tall (2 rows, fills vertically) | right (2 columns, at the end)
            Control tall = label(shell, "tall", withSpan(new GridData(SWT.BEGINNING, SWT.FILL, false, false), 1, 2));
            Control right = label(shell, "r", withSpan(new GridData(SWT.END, SWT.CENTER, false, false), 2, 1));
            // row 2: hidden takes no cell, so d lands in column 1 beside tall
            Control hidden = label(shell, "hidden", new GridData());
            GuiUtils.setControlVisible(hidden, false);
            Text d = new Text(shell, SWT.BORDER);
            d.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // d fills and grabs in both directions, so it absorbs the spare width of its column
            // and the spare height of the last row.
            GuiUtils.setTextColumns(d, 10);

            shell.setSize(400, 300);
            // A fixed shell size makes the client area, and so every expected edge, known before
            // the assertions.
            shell.layout(true);
            Rectangle area = shell.getClientArea();

            // A margin of 5 plus marginLeft 7 puts column 0 at x = 12.
            assertEquals(5 + 7, a.getBounds().x);
            assertEquals(area.width - 5, right(wide));
            assertEquals(area.width - 5, right(right));
            // right is END-aligned at its preferred width, so it ends where wide ends but is
            // narrower.
            assertTrue(right.getBounds().width < wide.getBounds().width);
            assertEquals(wide.getBounds().x, d.getBounds().x);
            assertEquals(tall.getBounds().y + tall.getBounds().height, d.getBounds().y + d.getBounds().height);
            // the grabbing row takes the height that is left
            assertEquals(area.height - 5, d.getBounds().y + d.getBounds().height);
        } finally {
            // Disposed in finally so a failed assertion leaves no shell open for the next test.
            shell.dispose();
        }
    }

    private static Control label(Shell shell, String text, GridData data) {
        Label l = new Label(shell, SWT.NONE);
        l.setText(text);
        l.setLayoutData(data);
        return l;
    }

    private static GridData withSpan(GridData data, int columns, int rows) {
        data.horizontalSpan = columns;
        data.verticalSpan = rows;
        return data;
    }

    /**
     * Exclusive right edge, e.g. x 12 and width 30 give 42.
     */
    private static int right(Control c) {
        return c.getBounds().x + c.getBounds().width;
    }
}
