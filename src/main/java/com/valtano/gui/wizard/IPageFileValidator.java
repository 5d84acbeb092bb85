/*
 * Checks a wizard page's selected file and explains any failure.
 */
package com.valtano.gui.wizard;

import org.eclipse.core.resources.IFile;

public interface IPageFileValidator
{
    
    public boolean validate(IFile file);
    
    public String getErrorMessage();
}
