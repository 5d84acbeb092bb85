package com.valtano.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The top node of a main node file. The file is XML: nested &lt;node&gt; elements with the
 * attributes type (the node type's name), name, description and ref; the main node's name is the
 * file's name without its extension.
 */
public class BaseMainNodeImpl extends BaseNodeImpl implements BaseMainNode {
    /** The id of the editor part that shows a main node (plugin.xml) */
    public static final String EDITOR_ID = "com.valtano.gui.mainNodeEditor";

    protected IFile _file;
    protected boolean _dirty;
    // The file's modification stamp when it was last read or written
    protected long _stamp = IResource.NULL_STAMP;

    public BaseMainNodeImpl(BaseTypeNode type) {
        super(type);
    }

    @Override
    public IFile getResource() {
        return _file;
    }

    protected void setResource(IFile file) {
        _file = file;
    }

    @Override
    public String getName() {
        return _file == null ? _name : BaseTypeNode.getNameSansExtension(_file);
    }

    /** A main node's name is a file's name. */
    @Override
    public void setName(String name) throws InvalidNameException {
        ReposDelegate.checkName(name);
        restoreName(name);
    }

    @Override
    public String getFullIdentifyingPath() {
        return BaseTypeNode.removeExtensionStatic(_file.getFullPath().toPortableString());
    }

    /** A main node is deleted with its file, not as a node. */
    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return _dirty;
    }

    /** Sets the dirty state and tells the editor part that shows the node. */
    protected void setDirty(boolean dirty) {
        _dirty = dirty;
        AppEditor editor = getEditor();
        ModifiedListener listener = editor == null ? null : editor.getModifiedListener(this);
        if (listener != null) {
            listener.modified(this);
        }
    }

    /** True when the file has not changed since the node was read or written. */
    protected boolean isCurrent() {
        return _file.exists() && _file.getModificationStamp() == _stamp;
    }

    /** A copy that belongs to no file. */
    @Override
    public Object cloneNode(int options) {
        BaseMainNodeImpl copy = (BaseMainNodeImpl) super.cloneNode(options);
        copy._name = getName();
        copy._file = null;
        copy._dirty = false;
        return copy;
    }

    @Override
    public void uiSave() {
        if (_file == null) {
            return;
        }
        try {
            save();
        } catch (CoreException e) {
            getEditor().showError(NLS.bind(Messages.AppRuntimeImpl_CannotSave, _file.getFullPath()), e);
        }
    }

    /** Writes the node to its file, which is made if it does not exist. */
    protected void save() throws CoreException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        appendXml(sb, this, "");
        InputStream in = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (_file.exists()) {
            _file.setContents(in, IResource.FORCE | IResource.KEEP_HISTORY, null);
        } else {
            _file.create(in, IResource.FORCE, null);
        }
        _stamp = _file.getModificationStamp();
        setDirty(false);
    }

    /** Appends the node and its children (not the deleted ones) as &lt;node&gt; elements. */
    protected static void appendXml(StringBuilder sb, BaseNode node, String indent) {
        BaseNodeImpl n = (BaseNodeImpl) node;
        sb.append(indent).append("<node");
        appendAttribute(sb, "type", n.getBaseTypeNode().getName());
        appendAttribute(sb, "name", n.getName());
        appendAttribute(sb, "description", n.getDescription());
        appendAttribute(sb, "ref", n.getRef());
        Object[] children = n.childrenArray();
        if (children.length == 0) {
            sb.append("/>\n");
            return;
        }
        sb.append(">\n");
        for (Object child : children) {
            appendXml(sb, (BaseNode) child, indent + "  ");
        }
        sb.append(indent).append("</node>\n");
    }

    protected static void appendAttribute(StringBuilder sb, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        sb.append(' ').append(name).append("=\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append("&#10;");
                    break;
                default:
                    sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Reads the node's description, reference and children from a file's content. The root must
     * be a node of this node's type, and each child a type its parent may hold.
     */
    protected void read(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        if (!"node".equals(root.getTagName()) || !_type.getName().equals(root.getAttribute("type"))) {
            throw new IOException(NLS.bind(Messages.AppRuntimeImpl_UnknownType, root.getAttribute("type")));
        }
        readNode(this, root);
    }

    protected static void readNode(BaseNodeImpl node, Element element) throws IOException {
        node._description = attribute(element, "description");
        node._ref = attribute(element, "ref");
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element) || !"node".equals(child.getNodeName())) {
                continue;
            }
            Element childElement = (Element) child;
            String typeName = childElement.getAttribute("type");
            BaseTypeNode type = null;
            for (BaseTypeNode t : node.getBaseTypeNode().getCreateSubordinateTypes()) {
                if (t.getName().equals(typeName)) {
                    type = t;
                }
            }
            if (type == null) {
                throw new IOException(NLS.bind(Messages.AppRuntimeImpl_UnknownType, typeName));
            }
            BaseNodeImpl childNode = (BaseNodeImpl) type.createBaseNode();
            childNode._name = attribute(childElement, "name");
            node.insert(childNode, -1);
            readNode(childNode, childElement);
        }
    }

    protected static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? null : value;
    }
}
