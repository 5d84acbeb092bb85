/*
 * Holds, as public fields, what is kept for one navigator view: its viewer and perspective ids,
 * the CommonNavigator, the selection, double-click and expansion listeners attached to it, the
 * tree adaptor over it, and a flag about the next selection.
 */
package com.valtano.gui;

import com.valtano.base.IBaseTree;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.ui.navigator.CommonNavigator;

public class NavigatorInfo
{
    public String                        _viewerId;

    public CommonNavigator               _cn;

    public String                        _perspectiveId;

    public ISelectionChangedListener     _navSelectionListener;

    public IDoubleClickListener          _navDoubleClickListener;

    public ITreeViewerListener           _navExpansionListener;

    public IBaseTree                     _navTreeAdaptor;

    public boolean                       _ignoreNextSelection;

}
