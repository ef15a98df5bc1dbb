/*
 * Models a query path as a root, a chain of members and an optional where qualifier, and writes it
 * back as text. A missing root defaults to the 'object' handle and a missing member list to an
 * empty list, so getText never meets nulls. The default root is left out when members follow, so a
 * path on 'object' with members a and b is written 'a.b'.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.LinkedList;
import java.util.List;

/**
 * A query path: a root, a list of path members and an optional where clause.
 */
public class TopPath implements TopRoot {
    private TopRoot mRoot;

    private List<TopPathMember> mPropertyPath;

    // representation of potential where clause
    private AbstractQualifier mQualifier;

    public TopPath() {
        this(null, null, null);
    }

    public TopPath(TopRoot root, List<TopPathMember> propertyPath,
            AbstractQualifier qualifier) {
        if (root == null) {
            root = new TopHandle("object");
        }
        if (propertyPath == null) {
            propertyPath = new LinkedList<TopPathMember>();
        }
        mRoot = root;
        mPropertyPath = propertyPath;
        mQualifier = qualifier;
    }

    public TopRoot getRoot() {
        return mRoot;
    }

    public void setRoot(TopRoot root) {
        mRoot = root;
    }

    public List<TopPathMember> getPropertyPath() {
        return mPropertyPath;
    }

    public AbstractQualifier getQualifier() {
        return mQualifier;
    }

    /**
     * Returns the argument so a caller can store the qualifier and use it in the same expression.
     */
    public AbstractQualifier setQualifier(AbstractQualifier qualifier) {
        mQualifier = qualifier;
        return qualifier;

    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        // The root is printed unless it is the 'object' handle and at least one member follows;
        // 'object' with no members still prints as '$object'.
        boolean printRoot = !(mRoot instanceof TopHandle)
                || !((TopHandle) mRoot).getFunctionName().equals("object")
                || mPropertyPath.isEmpty();
        if (printRoot) {
            // A root that is not a handle is put in parentheses when members follow, so a nested
            // path stays grouped: root r with member x gives '(r).x'.
            final boolean skipParens = mRoot instanceof TopHandle
                    || mPropertyPath.isEmpty();
            if (!skipParens) {
                sb.append("(");
            }
            sb.append(mRoot.getText());
            if (!skipParens) {
                sb.append(")");
            }
        }
        for (TopPathMember member : mPropertyPath) {
            // When the root was left out, the first member gets no leading dot; setting the flag
            // then gives every later member its dot.
            if (printRoot) {
                sb.append(".");
            } else {
                printRoot = true;
            }
            sb.append(member.getText());
        }
        // The qualifier's own text follows ' where ', for example 'a.b where <qualifier text>'.
        if (mQualifier != null) {
            sb.append(" where ");
            sb.append(mQualifier.getText());
        }
        return sb.toString();
    }
}
