package com.raldaro.nitro.service.sl.interfaces.namespace;

import com.raldaro.forge.data.Namespace;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>UserNamespaceService</code> provides methods to manipulate {@link Namespace}
 * objects for {@link User}s.
 *
 */
@ForgeService(name = "UserNamespaceService")
public interface UserNamespaceService {

    /**
     * Returns the user <code>Namespace</code> for current user.
     *
     * @return the user <code>Namespace</code> for current user.
     */
    @NotNull
    public Namespace getUserNamespace();

    /**
     * Returns the user <code>Namespace</code> for the given user.
     *
     * @param user the user to fetch the namespace for.
     * @return the user <code>Namespace</code> for the user.
     */
    @NotNull
    public Namespace getUserNamespace(@NotNull User user);

    /**
     * Returns the user for the given <code>Namespace</code>
     *
     * @param namespace the Namespace for user.
     * @return the user object for namespace.
     */
    @Nullable
    public User getUser(Namespace namespace);
}
