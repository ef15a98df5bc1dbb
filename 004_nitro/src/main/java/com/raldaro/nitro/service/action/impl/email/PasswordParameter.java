package com.raldaro.nitro.service.action.impl.email;

import com.raldaro.nitro.service.sl.interfaces.action.parameter.Password;

/**
 * The password parameter.
 */

public class PasswordParameter implements Password {
}
