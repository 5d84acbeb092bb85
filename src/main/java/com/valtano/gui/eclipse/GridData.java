package com.valtano.gui.eclipse;

public class GridData {
    public boolean grabExcessHorizontalSpace;
    public int horizontalAlignment, horizontalSpan, verticalAlignment, verticalSpan;
    public GridData() { } // TODO-GAP
    public GridData(int style) { } // TODO-GAP
    public GridData(int h, int v, boolean gh, boolean gv) { } // TODO-GAP
}
