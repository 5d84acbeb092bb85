package com.valtano.gui.eclipse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

/**
 * Lays the visible children of a composite out in numColumns columns, row by row, each in the
 * cell(s) given by its {@link GridData} (a child without one gets the defaults). A column is as wide
 * as its widest child, a row as high as its highest; the room beyond that goes to the columns and
 * rows whose children grab it (all columns alike with makeColumnsEqualWidth). Hidden children take
 * no room.
 */
public class GridLayout extends Layout {
    private static final int MARGIN_WIDTH = 5;
    private static final int HORIZONTAL_SPACING = 5;

    public int numColumns = 1;
    public boolean makeColumnsEqualWidth;
    public int marginHeight = 5;
    /** Room left of the first column, beside the margin. */
    public int marginLeft;
    public int verticalSpacing = 5;

    public GridLayout() {
    }

    public GridLayout(int numColumns, boolean makeColumnsEqualWidth) {
        this.numColumns = numColumns;
        this.makeColumnsEqualWidth = makeColumnsEqualWidth;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Point size = layout(composite, null, wHint, hHint, flushCache);
        return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        layout(composite, area, area.width, area.height, flushCache);
    }

    /**
     * Works out the grid for the given width and height (SWT.DEFAULT: the preferred ones) and,
     * when area is given, moves the children there. Returns the size the grid takes.
     */
    private Point layout(Composite composite, Rectangle area, int width, int height, boolean flush) {
        int cols = Math.max(1, numColumns);
        List<Control> controls = new ArrayList<>();
        for (Control c : composite.getChildren()) {
            if (c.getVisible()) {
                controls.add(c);
            }
        }
        int n = controls.size();
        GridData[] data = new GridData[n];
        int[][] cell = new int[n][]; // row, column, columns spanned, rows spanned

        // Place each child in the next free cells, row by row
        List<boolean[]> taken = new ArrayList<>();
        int row = 0;
        int col = 0;
        for (int i = 0; i < n; i++) {
            Object d = controls.get(i).getLayoutData();
            data[i] = d instanceof GridData ? (GridData)d : new GridData();
            int hSpan = Math.min(Math.max(1, data[i].horizontalSpan), cols);
            int vSpan = Math.max(1, data[i].verticalSpan);
            while (true) {
                if (col + hSpan > cols) {
                    row++;
                    col = 0;
                }
                if (isFree(taken, row, col, hSpan, vSpan, cols)) {
                    break;
                }
                col++;
            }
            for (int r = row; r < row + vSpan; r++) {
                for (int c = col; c < col + hSpan; c++) {
                    rowOf(taken, r, cols)[c] = true;
                }
            }
            cell[i] = new int[] { row, col, hSpan, vSpan };
            col += hSpan;
        }
        int rows = taken.size();

        // Column widths: single-column children first, then the spanning ones
        int[] widths = new int[cols];
        boolean[] grabCol = new boolean[cols];
        Point[] pref = new Point[n];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                if ((cell[i][2] == 1) != (pass == 0)) {
                    continue;
                }
                pref[i] = size(controls.get(i), data[i].widthHint, flush);
                spread(widths, grabCol, cell[i][1], cell[i][2], pref[i].x, HORIZONTAL_SPACING,
                    data[i].grabExcessHorizontalSpace);
            }
        }
        int grabbing = 0;
        int widest = 0;
        for (int c = 0; c < cols; c++) {
            grabbing += grabCol[c] ? 1 : 0;
            widest = Math.max(widest, widths[c]);
        }
        if (makeColumnsEqualWidth) {
            java.util.Arrays.fill(widths, widest);
            java.util.Arrays.fill(grabCol, grabbing > 0);
            grabbing = grabbing > 0 ? cols : 0;
        }
        int fixedWidth = 2 * MARGIN_WIDTH + marginLeft + (cols - 1) * HORIZONTAL_SPACING;
        if (width != SWT.DEFAULT) {
            share(widths, grabCol, grabbing, width - fixedWidth - sum(widths, 0, cols));
        }

        // Child sizes at those widths, then row heights
        Point[] sizes = new Point[n];
        int[] heights = new int[rows];
        boolean[] grabRow = new boolean[rows];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                if ((cell[i][3] == 1) != (pass == 0)) {
                    continue;
                }
                int cellWidth = sum(widths, cell[i][1], cell[i][2]) + (cell[i][2] - 1) * HORIZONTAL_SPACING;
                int w = data[i].horizontalAlignment == SWT.FILL ? cellWidth : Math.min(pref[i].x, cellWidth);
                sizes[i] = w == pref[i].x ? pref[i] : size(controls.get(i), w, flush);
                sizes[i].x = w;
                spread(heights, grabRow, cell[i][0], cell[i][3], sizes[i].y, verticalSpacing,
                    data[i].grabExcessVerticalSpace);
            }
        }
        int grabbingRows = 0;
        for (boolean g : grabRow) {
            grabbingRows += g ? 1 : 0;
        }
        int fixedHeight = 2 * marginHeight + Math.max(0, rows - 1) * verticalSpacing;
        if (height != SWT.DEFAULT) {
            share(heights, grabRow, grabbingRows, height - fixedHeight - sum(heights, 0, rows));
        }

        if (area != null) {
            for (int i = 0; i < n; i++) {
                int[] ce = cell[i];
                int x = area.x + MARGIN_WIDTH + marginLeft + sum(widths, 0, ce[1]) + ce[1] * HORIZONTAL_SPACING;
                int y = area.y + marginHeight + sum(heights, 0, ce[0]) + ce[0] * verticalSpacing;
                int cellWidth = sum(widths, ce[1], ce[2]) + (ce[2] - 1) * HORIZONTAL_SPACING;
                int cellHeight = sum(heights, ce[0], ce[3]) + (ce[3] - 1) * verticalSpacing;
                int w = Math.min(sizes[i].x, cellWidth);
                int h = data[i].verticalAlignment == SWT.FILL ? cellHeight : Math.min(sizes[i].y, cellHeight);
                controls.get(i).setBounds(x + offset(data[i].horizontalAlignment, cellWidth - w),
                    y + offset(data[i].verticalAlignment, cellHeight - h), w, h);
            }
        }
        return new Point(fixedWidth + sum(widths, 0, cols), fixedHeight + sum(heights, 0, rows));
    }

    private static boolean[] rowOf(List<boolean[]> taken, int row, int cols) {
        while (taken.size() <= row) {
            taken.add(new boolean[cols]);
        }
        return taken.get(row);
    }

    private static boolean isFree(List<boolean[]> taken, int row, int col, int hSpan, int vSpan, int cols) {
        for (int r = row; r < row + vSpan && r < taken.size(); r++) {
            for (int c = col; c < col + hSpan; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Makes the tracks first..first+span-1 (with the spacing between them) at least need wide; the
     * missing room goes to the last track, or to the grabbing ones among them. A grabbing child
     * makes a track grab (the last one when none of its tracks does).
     */
    private static void spread(int[] tracks, boolean[] grab, int first, int span, int need, int spacing,
            boolean grabs) {
        int end = first + span;
        int missing = need - sum(tracks, first, span) - (span - 1) * spacing;
        int grabbing = 0;
        for (int t = first; t < end; t++) {
            grabbing += grab[t] ? 1 : 0;
        }
        if (missing > 0) {
            if (grabbing == 0) {
                tracks[end - 1] += missing;
            } else {
                boolean[] mask = new boolean[tracks.length];
                System.arraycopy(grab, first, mask, first, span);
                share(tracks, mask, grabbing, missing);
            }
        }
        if (grabs && grabbing == 0) {
            grab[end - 1] = true;
        }
    }

    /** Adds extra (which may be negative) evenly to the grabbing tracks; none goes below 0. */
    private static void share(int[] tracks, boolean[] grab, int grabbing, int extra) {
        if (grabbing == 0 || extra == 0) {
            return;
        }
        int each = extra / grabbing;
        int rest = extra - each * grabbing;
        for (int t = 0; t < tracks.length; t++) {
            if (grab[t]) {
                tracks[t] = Math.max(0, tracks[t] + each + Integer.signum(rest));
                rest -= Integer.signum(rest);
            }
        }
    }

    private static int sum(int[] tracks, int first, int count) {
        int s = 0;
        for (int t = first; t < first + count; t++) {
            s += tracks[t];
        }
        return s;
    }

    private static int offset(int alignment, int room) {
        switch (alignment) {
        case SWT.CENTER:
            return room / 2;
        case SWT.END:
        case SWT.RIGHT:
        case SWT.BOTTOM:
            return room;
        default:
            return 0;
        }
    }

    /** The control's preferred size for the given outer width (SWT.DEFAULT: its own). */
    private static Point size(Control control, int width, boolean flush) {
        if (width != SWT.DEFAULT) {
            int trim = control instanceof Scrollable
                ? ((Scrollable)control).computeTrim(0, 0, 0, 0).width : control.getBorderWidth() * 2;
            width = Math.max(0, width - trim);
        }
        return control.computeSize(width, SWT.DEFAULT, flush);
    }
}
