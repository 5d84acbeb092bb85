package com.valtano.base;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;

/**
 * The state of one import: whether the user cancelled it, and the files found in place of missing
 * ones.
 */
public class ImportExportContext {
    protected IStatus _cancelStatus;

    // Missing file to the file the user chose instead
    protected final Map<IFile, IFile> _replacements = new HashMap<>();

    public void cancel(IStatus status) {
        _cancelStatus = status;
    }

    public boolean isCanceled() {
        return _cancelStatus != null;
    }

    public void missingNodeFound(IFile foundFile, IFile missingFile) {
        _replacements.put(missingFile, foundFile);
    }
}
