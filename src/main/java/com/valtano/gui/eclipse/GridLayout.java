package com.valtano.gui.eclipse;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class GridLayout extends Layout {
    public int numColumns = 1, marginHeight, marginLeft, verticalSpacing;
    public GridLayout() { } // TODO-GAP
    public GridLayout(int n, boolean eq) { } // TODO-GAP
    @Override
    protected Point computeSize(Composite c, int w, int h, boolean f) { return new Point(0, 0); } // TODO-GAP
    @Override
    protected void layout(Composite c, boolean f) { } // TODO-GAP
}
