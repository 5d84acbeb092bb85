package com.valtano.gui.eclipse;

import org.eclipse.swt.SWT;

/**
 * Layout data of a control in a {@link GridLayout}: its alignment in the cell (SWT.BEGINNING,
 * CENTER, END or FILL), the columns and rows it spans, whether its column/row takes the extra
 * space, and an optional preferred width.
 */
public class GridData {
    public int horizontalAlignment = SWT.BEGINNING;
    public int verticalAlignment = SWT.CENTER;
    public int horizontalSpan = 1;
    public int verticalSpan = 1;
    public boolean grabExcessHorizontalSpace;
    public boolean grabExcessVerticalSpace;

    /** Preferred width, or SWT.DEFAULT for the control's own. */
    public int widthHint = SWT.DEFAULT;

    public GridData() {
    }

    /**
     * Takes the style bits of org.eclipse.swt.layout.GridData (FILL_HORIZONTAL,
     * HORIZONTAL_ALIGN_BEGINNING, GRAB_VERTICAL, ...).
     */
    public GridData(int style) {
        if ((style & org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_BEGINNING) != 0) {
            verticalAlignment = SWT.BEGINNING;
        }
        if ((style & org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_CENTER) != 0) {
            verticalAlignment = SWT.CENTER;
        }
        if ((style & org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_END) != 0) {
            verticalAlignment = SWT.END;
        }
        if ((style & org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL) != 0) {
            verticalAlignment = SWT.FILL;
        }
        if ((style & org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_BEGINNING) != 0) {
            horizontalAlignment = SWT.BEGINNING;
        }
        if ((style & org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_CENTER) != 0) {
            horizontalAlignment = SWT.CENTER;
        }
        if ((style & org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_END) != 0) {
            horizontalAlignment = SWT.END;
        }
        if ((style & org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL) != 0) {
            horizontalAlignment = SWT.FILL;
        }
        grabExcessHorizontalSpace = (style & org.eclipse.swt.layout.GridData.GRAB_HORIZONTAL) != 0;
        grabExcessVerticalSpace = (style & org.eclipse.swt.layout.GridData.GRAB_VERTICAL) != 0;
    }

    public GridData(int horizontalAlignment, int verticalAlignment,
            boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
        this.grabExcessVerticalSpace = grabExcessVerticalSpace;
    }
}
