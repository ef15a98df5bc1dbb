/*
 * Selects files by a case-insensitive ".car" name suffix, or everything else when negated.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class CarFileFilter implements FileFilter {

    private boolean negate = false;

    public CarFileFilter() {
        super();
    }

    public CarFileFilter(boolean negate) {
        super();
        this.negate = negate;
    }

    @Override
    public boolean accept(File pathname) {
        // The != acts as exclusive-or: "a.CAR" passes normally and fails with negate true.
        // Locale.ENGLISH keeps lowercasing independent of the default locale.
        return pathname.getName().toLowerCase(Locale.ENGLISH).endsWith(".car") != negate;
    }

}
