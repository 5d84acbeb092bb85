package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseResourceProperties;
import com.valtano.util.StringUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sorts sibling resources by a numeric ORDER persistent property. Otherwise it falls back to the
 * inherited ViewerSorter comparison. The property is read through the runtime fetched from the
 * application editor when the comparator is built. A CoreException while reading is logged and
 * handled like a missing order.
 */
public class ResourceComparator extends ViewerSorter
{

    private static final Logger _log = LoggerFactory
            .getLogger(ResourceComparator.class);

    /**
     * Fetched once at construction, so AppEditorHelper must already return an editor by the time
     * this comparator is created.
     */
    protected AppRuntime _runtime = AppEditorHelper.getEditor().getRuntime();

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers
     * .Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        if ((e1 instanceof IResource) && (e2 instanceof IResource))
        {

            // Use natural order if different parents.
            IResource resource1 = (IResource) e1;
            IResource resource2 = (IResource) e2;

            // Inaccessible resources skip the property lookup and use the default comparison.
            if (!resource1.isAccessible() || !resource2.isAccessible())
            {
                return super.compare(viewer, e1, e2);
            }
            // Order values only rank resources within one folder, so resources with different
            // parents use the default comparison.
            if (!resource1.getParent().equals(resource2.getParent()))
            {
                return super.compare(viewer, e1, e2);
            }

            // -1 means no order. A stored negative number is treated the same way by the check
            // below.
            int order1 = -1;
            int order2 = -1;

            try
            {
                String order = _runtime.getProjectProperties()
                        .getPersistentProperty(resource1,
                                BaseResourceProperties.ORDER);
                if (order != null)
                {
                    // Whitespace around the stored number is trimmed first, so a value of " 3 "
                    // reads as 3.
                    order1 = new Integer(StringUtils.trim(order));
                }

                order = _runtime.getProjectProperties().getPersistentProperty(
                        resource2, BaseResourceProperties.ORDER);

                if (order != null)
                {
                    order2 = new Integer(StringUtils.trim(order));
                }
            }
            catch (CoreException e)
            {
                _log.error("Unexpected exception while comparing: "
                        + resource1 + " " + resource2, e);
            }

            // Both siblings need an order. For example, orders 2 and 5 give -1, equal orders give
            // 0, and 2 against no value falls back to the default comparison.
            if (order1 < 0 || order2 < 0)
            {
                return super.compare(viewer, e1, e2);
            }

            if (order1 < order2)
            {
                return -1;
            }
            else if (order1 == order2)
            {
                return 0;
            }
            return 1;
        }

        // use natural order
        return super.compare(viewer, e1, e2);
    }

}
