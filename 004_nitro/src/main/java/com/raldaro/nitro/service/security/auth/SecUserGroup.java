package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * A user's membership of a group: one row of the link table that SecUser.SecGroups and
 * SecGroup.SecUsers hold, as an entity, so that the memberships of a user or a group can be
 * selected and deleted by either end ("ug.Id.userUuid", "g.Id.groupUuid").
 */
@Hibernated
public class SecUserGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private SecUserGroupPK Id;
}
