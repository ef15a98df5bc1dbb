package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import javax.security.auth.Subject;

/**
 * Resolves a user name to a JAAS Subject, not to a User entity.
 */
@ForgeService(name = "SubjectLookup")
public interface SubjectLookup {
  /**
   * find the user by the given user name, it returns null if the user doesn't
   * exist.
   *
   */
  Subject getUser(String username);
}
