package com.raldaro.nitro.admin.ui.xwork.action;

import com.raldaro.nitro.admin.ui.data.common.JsonResp;

/**
 * The JSON answer of the actions of this package: state, message and data as in JsonResp.
 */
public class JSONResp extends JsonResp
{
}
