/*
 * Read-only view of a rule's name, id and comments.
 */
package com.raldaro.nitro.service.rule.rule;

public interface RuleView {
    String getName();

    String getId();

    String getComments();
}
