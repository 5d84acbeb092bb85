package com.valtano.base;

/**
 * A node that lives directly under its main node, with at most one child of each type (the New
 * menu does not offer a type it already holds).
 */
public abstract class ParentIsMainNodeImpl extends BaseNodeImpl {
    protected ParentIsMainNodeImpl(BaseTypeNode type) {
        super(type);
    }
}
