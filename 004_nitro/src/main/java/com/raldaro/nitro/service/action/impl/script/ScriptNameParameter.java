package com.raldaro.nitro.service.action.impl.script;

import com.raldaro.nitro.service.sl.interfaces.action.parameter.Script;

/**
 * Script name parameter for Script action.
 */

public class ScriptNameParameter implements Script {
}
