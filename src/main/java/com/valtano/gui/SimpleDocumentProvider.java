package com.valtano.gui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class SimpleDocumentProvider extends FileDocumentProvider {
    protected void setupDocument(IDocument d) { } // TODO-GAP
    @Override
    protected boolean setDocumentContent(IDocument d, IEditorInput i) throws CoreException { return false; } // TODO-GAP
}
