package com.valtano.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The node types the runtime knows, in the order they were added.
 */
public class NodeTypeManager {
    protected final List<BaseTypeNode> _types = new ArrayList<>();

    // GUI handler class to the first type that has it (filled by BaseTypeNodeGuiHandler)
    protected final Map<Class, BaseTypeNode> _typeGuiClasses = new LinkedHashMap<>();

    public void addType(BaseTypeNode type) {
        _types.add(type);
    }

    public Iterator<BaseTypeNode> getAllTypes() {
        return _types.iterator();
    }

    /** The main node type whose files are in the repository folder, or null. */
    public BaseTypeNode getNodeTypeForRepType(String repositoryType) {
        for (BaseTypeNode type : _types) {
            if (repositoryType.equals(type.getRepositoryType())) {
                return type;
            }
        }
        return null;
    }

    public Map getTypeGuiClasses() {
        return _typeGuiClasses;
    }

    /** One type for each GUI handler class. */
    public Iterator getAllTypeGuiClasses() {
        return _typeGuiClasses.values().iterator();
    }
}
