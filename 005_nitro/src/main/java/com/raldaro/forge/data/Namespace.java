package com.raldaro.forge.data;

/**
 * A namespace that groups stored data objects, for example the one owned by a user.
 */
public interface Namespace {
}
