/*
 * Table-specific view type that adds nothing beyond ViewImpl's id, name and managed state.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView;

public class TableViewImpl extends ViewImpl implements TableView {

    protected TableViewImpl() {
    }
    
    public TableViewImpl(String id, String name) {
        super(id, name);
    }
}
