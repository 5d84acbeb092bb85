/*
 * Loads and saves editor documents for RepositoryEditorInput elements and hands every other
 * element to the parent provider. On load, the input's file is read into a Document: binary files
 * become the formatted string of a HexFormatter, and other files are decoded with the input's
 * encoding. On save, the document text is encoded with the file's charset and written back. Binary
 * inputs are reported as unmodifiable and read-only, so the hex dump is only viewed.
 */
package com.valtano.gui;

import com.valtano.util.HexFormatter;
import com.valtano.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;

/**
 * DocumentProvider implementation that reads and saves documents through
 * RepositoryEditorInput files. Binary contents are shown as a read-only hex dump.
 */
public class RepositoryDocumentProvider extends SimpleDocumentProvider {

  @Override
  protected IDocument createDocument(Object element) throws CoreException {
    // Elements that are not editor inputs get no document.
    if (element instanceof IEditorInput) {
      IDocument document = new Document();
      if (setDocumentContent(document, (IEditorInput)element)) {
        setupDocument(document);
      }
      return document;
    }
    return null;
  }

  @Override
  protected boolean setDocumentContent(final IDocument document, final IEditorInput input)
      throws CoreException {
    // Inputs of any other type keep the parent's handling.
    if (!(input instanceof RepositoryEditorInput)) {
      // Use the default handling
      return super.setDocumentContent(document, input);
    }

    RepositoryEditorInput eInput = (RepositoryEditorInput)input;
    try {
      InputStream is = eInput.getFile().getContents();

      // The hex dump is built from the input's byte stream, and the encoding is passed along with
      // it.
      if (eInput.isBinary()) {
        HexFormatter hf = HexFormatter.fromInputStream(is, true, eInput.getEncoding());
        document.set(hf._formattedString);

      } else {
        document.set(Util.getStringFromInputStream(is, eInput.getEncoding()));
      }

    } catch (IOException e) {
      // Read failures are wrapped in a CoreException with an error status, so callers of the
      // document provider see one kind of exception.
      throw new CoreException(new Status(Status.ERROR, "com.valtano.gui", 0,
          "error reading object", e));
    }

    return true;
  }

  @Override
  protected void setupDocument(IDocument document) {
    // Nothing
  }

  @Override
  protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
    // No annotation model, so these editors show no markers.
    return null;
  }

  @Override
  protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document,
      boolean overwrite) throws CoreException {
    if (!(element instanceof RepositoryEditorInput)) {
      super.doSaveDocument(monitor, element, document, overwrite);
      return;
    }

    RepositoryEditorInput eInput = (RepositoryEditorInput)element;

    // FORCE writes even when the workspace resource is out of sync with the file system, and
    // KEEP_HISTORY keeps the previous contents in local history.
    try {
      // Text is encoded with the file's charset.
      eInput.getFile().setContents(
          new ByteArrayInputStream(document.get().getBytes(eInput.getFile().getCharset())),
          IResource.FORCE | IResource.KEEP_HISTORY, null);
    } catch (UnsupportedEncodingException e) {
      throw new CoreException(new Status(Status.ERROR, "com.valtano.gui", 0,
          "error saving object", e));
    }
  }

  /**
   * A null runner means save operations get no separate runnable context.
   */
  @Override
  protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
    // Just indicate that nothing should be done.
    return null;
  }

  @Override
  public boolean isModifiable(final Object element) {
    // Binary contents are shown as a hex dump and can't be edited
    if (element instanceof RepositoryEditorInput) {
      RepositoryEditorInput eInput = (RepositoryEditorInput)element;
      if (eInput.isBinary()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isReadOnly(final Object element) {
    // Read-only is always the inverse of isModifiable, so only binary repository inputs are
    // read-only.
    return !isModifiable(element);
  }

  @Override
  public boolean isStateValidated(final Object element) {
    // Every element's state counts as validated.
    return true;
  }

}
