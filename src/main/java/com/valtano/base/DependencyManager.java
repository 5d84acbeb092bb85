package com.valtano.base;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Works out from the main node files which files refer to which. Any &lt;node&gt; element of a main
 * node file may have a "ref" attribute holding the workspace full path of the main node file that
 * it refers to. The references of a file are read when they are first asked for, and kept in an
 * index until the file changes.
 */
public class DependencyManager
{
    /**
     * Persistent property of a main node file: the time (milliseconds) it was last validated without
     * a problem. It is removed when a validation finds a problem.
     */
    public static final QualifiedName      VALIDATED = new QualifiedName("com.valtano.base", "validated");

    protected static final String          NODE      = "node";

    protected static final String          REF       = "ref";

    /** The references read from each file, valid while the file keeps its modification stamp. */
    protected static final Map<IFile, Refs> _index   = new HashMap<>();

    /** Where the main node files are looked for; null for the whole workspace. */
    protected IContainer                   _scope;

    protected AppEditor                    _editor;

    /** The references of one file, as read at one modification stamp. */
    protected static class Refs
    {
        long        _stamp;

        List<IPath> _paths = new ArrayList<>();

        /** Why the file could not be read, or null. */
        String      _error;
    }

    public DependencyManager(IContainer scope, AppEditor editor)
    {
        _scope = scope;
        _editor = editor;
    }

    /**
     * Forgets the index, so that the files are read again (for tests).
     */
    public static void resetTest()
    {
        synchronized (_index)
        {
            _index.clear();
        }
    }

    public void dispose()
    {
        resetTest();
    }

    /**
     * The main node files in the container and below it: the files whose node type the runtime
     * knows.
     */
    public List<IFile> findMainNodeFiles(IContainer container) throws CoreException
    {
        List<IFile> files = new ArrayList<>();
        container.accept(res -> {
            if (res instanceof IFile && isMainNodeFile((IFile) res))
            {
                files.add((IFile) res);
            }
            // The members of closed projects cannot be visited.
            return !(res instanceof IProject) || ((IProject) res).isOpen();
        });
        return files;
    }

    /**
     * The existing main node files that the file refers to.
     */
    public List<IFile> findReferencedFiles(IFile file) throws CoreException
    {
        List<IFile> files = new ArrayList<>();
        for (IPath path : getRefs(file)._paths)
        {
            IFile ref = toFile(path);
            if (isMainNodeFile(ref) && !ref.equals(file))
            {
                files.add(ref);
            }
        }
        return files;
    }

    /**
     * The main node files that refer to the file directly.
     */
    public List<IFile> findReferencingFiles(IFile file) throws CoreException
    {
        List<IFile> files = new ArrayList<>(findReferencingMap().getOrDefault(file.getFullPath(), List.of()));
        files.remove(file);
        return files;
    }

    /**
     * The main node files that refer to any of the files directly or through other files, leaving
     * out the files themselves.
     */
    public Set<IFile> findTransitivelyReferencingFiles(IFile[] files) throws CoreException
    {
        Map<IPath, List<IFile>> referencing = findReferencingMap();
        Set<IFile> result = new LinkedHashSet<>();
        Deque<IFile> todo = new ArrayDeque<>(Arrays.asList(files));
        while (!todo.isEmpty())
        {
            // A file already in the result is not looked at again, so cycles end.
            for (IFile ref : referencing.getOrDefault(todo.pop().getFullPath(), List.of()))
            {
                if (result.add(ref))
                {
                    todo.push(ref);
                }
            }
        }
        result.removeAll(Arrays.asList(files));
        return result;
    }

    /**
     * The main node files of the project that need validation: never validated, or changed, or
     * referring to a file that changed, since their last validation; unreadable ones, and those
     * referring to a file that is not an existing main node file.
     */
    public List<IFile> findFilesNeedingValidation(IProject project) throws CoreException
    {
        List<IFile> files = new ArrayList<>();
        for (IFile file : findMainNodeFiles(project))
        {
            if (needsValidation(file))
            {
                files.add(file);
            }
        }
        return files;
    }

    protected boolean needsValidation(IFile file) throws CoreException
    {
        String validated = getProjectProperties().getPersistentProperty(file, VALIDATED);
        Refs refs = getRefs(file);
        if (validated == null || refs._error != null)
        {
            return true;
        }
        long time = Long.parseLong(validated);
        if (file.getLocalTimeStamp() > time)
        {
            return true;
        }
        for (IPath path : refs._paths)
        {
            IFile ref = toFile(path);
            if (!isMainNodeFile(ref) || ref.getLocalTimeStamp() > time)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the references of a main node file and returns the problems found. With none, the
     * file is marked validated now; otherwise the mark is removed.
     */
    public List<String> validate(IFile file) throws CoreException
    {
        List<String> problems = new ArrayList<>();
        Refs refs = getRefs(file);
        if (refs._error != null)
        {
            problems.add(NLS.bind(Messages.DependencyManager_CannotRead, file.getFullPath(), refs._error));
        }
        for (IPath path : refs._paths)
        {
            if (!isMainNodeFile(toFile(path)))
            {
                problems.add(NLS.bind(Messages.DependencyManager_BadReference, file.getFullPath(), path));
            }
        }
        getProjectProperties().setPersistentProperty(file, VALIDATED,
                problems.isEmpty() ? Long.toString(System.currentTimeMillis()) : null);
        return problems;
    }

    public String getDeleteMessage(IFile file)
    {
        return NLS.bind(Messages.DependencyManager_DeleteReferenced, file.getFullPath());
    }

    /**
     * The full paths of the files, one a line, in order.
     */
    public String getDeleteReferencingFilesMessage(Set<IFile> files)
    {
        Set<String> paths = new TreeSet<>();
        for (IFile file : files)
        {
            paths.add(file.getFullPath().toString());
        }
        return String.join("\n", paths);
    }

    /**
     * For each referred path, the main node files that refer to it.
     */
    protected Map<IPath, List<IFile>> findReferencingMap() throws CoreException
    {
        Map<IPath, List<IFile>> referencing = new HashMap<>();
        for (IFile file : findMainNodeFiles(getScope()))
        {
            for (IPath path : getRefs(file)._paths)
            {
                referencing.computeIfAbsent(path, p -> new ArrayList<>()).add(file);
            }
        }
        return referencing;
    }

    protected Refs getRefs(IFile file)
    {
        synchronized (_index)
        {
            Refs refs = _index.get(file);
            if (refs == null || refs._stamp != file.getModificationStamp())
            {
                refs = readRefs(file);
                _index.put(file, refs);
            }
            return refs;
        }
    }

    /**
     * Reads the "ref" attributes of the file's node elements.
     */
    protected Refs readRefs(IFile file)
    {
        Refs refs = new Refs();
        refs._stamp = file.getModificationStamp();
        try (InputStream in = file.getContents(true))
        {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler()
            {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                {
                    String ref = atts.getValue(REF);
                    if (NODE.equals(qName) && ref != null && !ref.isBlank())
                    {
                        IPath path = new Path(ref.trim());
                        if (!refs._paths.contains(path))
                        {
                            refs._paths.add(path);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            refs._error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return refs;
    }

    /**
     * The file at a workspace full path, or null when the path cannot be one.
     */
    protected IFile toFile(IPath path)
    {
        if (!path.isAbsolute() || path.segmentCount() < 2)
        {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    }

    protected boolean isMainNodeFile(IFile file)
    {
        return file != null && file.exists() && _editor.getRuntime().getResourceType(file) != null;
    }

    protected IContainer getScope()
    {
        return _scope != null ? _scope : ResourcesPlugin.getWorkspace().getRoot();
    }

    protected ProjectProperties getProjectProperties()
    {
        return _editor.getRuntime().getProjectProperties();
    }
}
