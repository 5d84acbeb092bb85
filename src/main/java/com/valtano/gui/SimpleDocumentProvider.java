package com.valtano.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;

import com.valtano.util.Util;

/**
 * Reads and saves the documents of a SimpleEditor: a PathEditorInput's file of the file system in
 * the input's encoding (the workspace's default encoding when the input has none), and workspace
 * files as the platform's FileDocumentProvider does.
 */
public class SimpleDocumentProvider extends FileDocumentProvider {

    @Override
    protected IDocument createDocument(Object element) throws CoreException {
        if (!(element instanceof IEditorInput)) {
            return null;
        }
        IDocument document = new Document();
        if (setDocumentContent(document, (IEditorInput) element)) {
            setupDocument(document);
        }
        return document;
    }

    /** Hook to set up a document once its content is read, e.g. a partitioner. */
    protected void setupDocument(IDocument document) {
    }

    /** Reads the input's content into the document; false when this provider cannot read the input. */
    @Override
    protected boolean setDocumentContent(IDocument document, IEditorInput input) throws CoreException {
        if (!(input instanceof PathEditorInput)) {
            return setDocumentContent(document, input, getEncoding(input));
        }
        PathEditorInput pInput = (PathEditorInput) input;
        try {
            InputStream is = Files.newInputStream(pInput.getPath().toFile().toPath());
            document.set(Util.getStringFromInputStream(is, encodingOf(pInput)));
        }
        catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, GuiPlugin.PLUGIN_ID,
                "Cannot read " + pInput.getPath().toOSString(), e));
        }
        return true;
    }

    /** Writes a PathEditorInput's document to its path (the file is made or replaced). */
    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document,
        boolean overwrite) throws CoreException {
        if (!(element instanceof PathEditorInput)) {
            super.doSaveDocument(monitor, element, document, overwrite);
            return;
        }
        PathEditorInput pInput = (PathEditorInput) element;
        Path file = pInput.getPath().toFile().toPath();
        try {
            Files.write(file, document.get().getBytes(encodingOf(pInput)));
        }
        catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, GuiPlugin.PLUGIN_ID,
                "Cannot write " + file, e));
        }
    }

    private String encodingOf(PathEditorInput input) {
        return input.getEncoding() != null ? input.getEncoding() : getDefaultEncoding();
    }
}
