package com.valtano.gui;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.util.Util;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * This knows about the model and things that are in the model.
 */
public class PositionViewerComparator extends ViewerComparator
{

    /**
     * Every element is in the same category, so all ordering comes from compare.
     */
    @Override
    public int category(Object element)
    {
        return 0;
    }

    /**
     * Compare the elements of the tree by their relative positions.
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        // Start values of 0 and 1 so the two are not equal by default.
        int index1 = 0;
        int index2 = 1;

        // We compare resources in the navigator - convert the main node to the
        // resource
        if (e1 instanceof BaseMainNode)
        {
            e1 = ((BaseMainNode) e1).getResource();
        }

        if (e2 instanceof BaseMainNode)
        {
            e2 = ((BaseMainNode) e2).getResource();
        }

        // Both of them are nodes
        if (e1 instanceof BaseNode && e2 instanceof BaseNode)
        {
            BaseNode node1 = (BaseNode) e1;
            BaseNode node2 = (BaseNode) e2;

            if (node1 == node2)
            {
                return 0;
            }

            BaseNode p1 = node1.getParentBaseNode();
            BaseNode p2 = node2.getParentBaseNode();

            // Nodes whose type needs sorting under this parent use the
            // default comparison
            if (p1 != null && node1.getBaseTypeNode().needsSort(p1))
            {
                return super.compare(viewer, e1, e2);
            }

            // Both nodes have the same parent, order them by their index
            if (p1 == p2 && p1 != null)
            {
                index1 = p1.getIndex(node1);
                index2 = p2.getIndex(node2);
                if (index1 == index2)
                {
                    return 0;
                }
                else
                {
                    if (index1 < index2)
                    {
                        return -1;
                    }
                    else
                    {
                        return 1;
                    }
                }
            }

            // node1 is an ancestor of node2 (node2 will appear later in the tree)
            if (node1.isAncestorOf(node2))
            {
                return -1;
            }

            // node2 is an ancestor of node1 (node1 will appear later in the tree)
            if (node2.isAncestorOf(node1))
            {
                return 1;
            }

            // We must be in an unhooked situation
            // See if the top elements compare and use those
            return compare(viewer, node1.getMainNode(), node2.getMainNode());
        }

        // Both are resources - compare their paths
        if (e1 instanceof IResource && e2 instanceof IResource)
        {
            IResource resource1 = (IResource) e1;
            IResource resource2 = (IResource) e2;

            // Uses the viewer comparator on the portable paths, so for example "/a/b" sorts before
            // "/a/c".
            return getComparator().compare(resource1.getFullPath().toPortableString(),
                    resource2.getFullPath().toPortableString());
        }

        // Deal with special cases at the end
        // At the moment we just say they are either before or after
        // the real objects
        if (e1 instanceof IResource)
        {
            // Resources sort after elements that are not resources.
            return 1;
        }

        if (e2 instanceof IResource)
        {
            return -1;
        }

        if (e1 == null)
        {
            // A null first element sorts first.
            return -1;
        }

        // We shouldn't get here and it shouldn't matter anyway what the order is
        Util.impossible("Unknown type of element: "
                + e1);
        return 0;
    }
}
