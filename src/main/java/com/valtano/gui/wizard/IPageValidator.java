/*
 * Checks a wizard page's selected node and explains any failure.
 */
package com.valtano.gui.wizard;

import com.valtano.base.BaseNode;

public interface IPageValidator
{
    
    public boolean validate(BaseNode node);
    
    public String getErrorMessage();
}
