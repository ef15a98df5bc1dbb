package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;

/**
 * Provides information about the current session and other user sessions.
 *
 */
@ForgeService(name = "SessionContext")
public interface SessionContext {

  /**
   * Gets the current user.
   * @return The current user.
   */
  User getCurrentUser();

  /**
   * Gets the number of active users.
   * @return The number of active users.
   */
  int getActiveUserCount();
}
