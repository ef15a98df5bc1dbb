package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecWord;
import com.raldaro.nitro.util.annotation.Hibernated;

/**
 * A word of the password dictionary; its id is the word itself.
 */
@Hibernated
public class SecWord extends BaseSecWord {

	private static final long serialVersionUID = 1L;

	public SecWord() {
		super();
	}

	public SecWord(String id) {
		super(id);
	}
}
