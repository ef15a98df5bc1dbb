/*
 * Base for database upgrade tasks: it builds a Hibernate Configuration from one mapping resource
 * and runs lists of SQL strings against the context's connection. getConfiguration uses getDialect
 * to pick a dialect class that fits the live connection. It then walks the mapped tables and adds
 * an index for each foreign key that is not already covered by a single unique column, an index
 * with the same columns, or a unique key. executeStatements runs the statements in list order on
 * one Statement and logs result rows, update counts and warnings. A failing statement either
 * aborts the run with UpgradeException or is logged and skipped, depending on the context's
 * ignore-errors flag.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.DatabaseAdapter;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.UpgradeTask;
import com.raldaro.nitro.util.SQLHelper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;

public abstract class DBUpgradeTask implements UpgradeTask<DBUpgradeStepContext> {

    private static final LogCategory CAT = LogCategory.getInstance(DBUpgradeTask.class);


    /**
     * @param mapping   the table mapping resource
     * @return  a configured Configuration object
     */
    protected Configuration getConfiguration(DBUpgradeStepContext context, String mapping) {
        // Only the dialect's class name goes into the configuration, so getDialect is used here to
        // learn which class matches the database behind the connection.
        Configuration config = new Configuration();
        Dialect dialect = getDialect(context);
        config.setProperty("hibernate.dialect", dialect.getClass().getName());

        // The mapping has to be loaded before the loop below, because getTableMappings can only
        // yield tables that an added resource defines.
        config.addResource(mapping);

        // Creates indices for foreign keys that are not on a single UNIQUE column
        // and are not already covered by an index with exactly the same columns
        // or by a unique key on the table.
        Iterator tableMappings = config.getTableMappings();
        while (tableMappings.hasNext()) {
            Table table = (Table) tableMappings.next();
            Iterator foreignKeyIterator = table.getForeignKeyIterator();
            while (foreignKeyIterator.hasNext()) {
                ForeignKey fk = (ForeignKey) foreignKeyIterator.next();
                List fkCols = fk.getColumns();

                // A foreign key on one column that is already marked unique is skipped. A
                // multi-column key falls through even if one of its columns is unique.
                if ((fkCols.size() == 1) && ((Column) fkCols.get(0)).isUnique()) {
                    CAT.log("fkOnUniqueCol",
                            new Object[]{((Column) fkCols.get(0)).getName(), fk.getName()});
                    continue;
                }

                boolean hasIndex = false;
                Iterator indexIterator = table.getIndexIterator();
                while (indexIterator.hasNext()) {
                    Index idx = (Index) indexIterator.next();
                    Iterator idxColIter = idx.getColumnIterator();
                    Iterator fkColIter = fk.getColumnIterator();
                    // Columns are compared pairwise in order. Once any pair differs, isEqual stays
                    // false, but both iterators keep advancing until the shorter one runs out.
                    boolean isEqual = true;
                    while (idxColIter.hasNext() && fkColIter.hasNext()) {
                        Column idxCol = (Column) idxColIter.next();
                        Column fkCol = (Column) fkColIter.next();
                        if (!idxCol.equals(fkCol)) {
                            isEqual = false;
                        }
                    }
                    // A match needs the same columns, in the same order and of the same length. An
                    // index (a, b) against key (a) leaves idxColIter holding b, so it is no match.
                    // An index (b, a) against key (a, b) fails the pairwise check.
                    if (isEqual && !idxColIter.hasNext() && !fkColIter.hasNext()) {
                        CAT.log("fkIndexed", new Object[]{fk.getName(), idx});
                        hasIndex = true;
                        break;
                    }
                }
                if (hasIndex) {
                    continue;
                }

                boolean hasUniqueKey = false;
                Iterator ukIterator = table.getUniqueKeyIterator();
                while (ukIterator.hasNext()) {
                    UniqueKey uk = (UniqueKey) ukIterator.next();
                    List ukCols = uk.getColumns();
                    // Unlike the index check, this compares whole column lists with List.equals,
                    // which requires equal order and equal length.
                    if (fkCols.equals(ukCols)) {
                        CAT.log("fkHasUK", new Object[]{fk.getName()});
                        hasUniqueKey = true;
                        break;
                    }
                }
                if (hasUniqueKey) {
                    continue;
                }

                // No matching index or unique key: install a new index for the
                // foreign key into the configuration, unless the name is already taken.
                Index idx = table.getOrCreateIndex(fk.getName() + "_idx");
                if (idx.getColumnSpan() == 0) {
                    idx.addColumns(fk.columnIterator());
                } else {
                    CAT.log("indexAlreadyDefined", new Object[]{idx.getName()});
                }
            }
        }

        return config;
    }


    /**
     * @return  a configured Dialect object
     */
    protected Dialect getDialect(DBUpgradeStepContext context) {
        // The adapter is resolved from the connection itself, so the dialect follows whichever
        // database the context is connected to.
        DatabaseAdapter dba = JDBCHelper.getDatabaseAdapter(context.getConnection());
        String dialectClassName = dba.getHibernateDialectClassName();
        try {
            // Any failure to load, cast or instantiate the named class is rethrown unchecked with
            // the class name in the message.
            Class<? extends Dialect> dialectClass =
                    (Class<? extends Dialect>) Class.forName(dialectClassName);
            return dialectClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to load dialect: "
                    + dialectClassName, e);
        }
    }


    /**
     * Executes the given statements, logging any results and warnings.
     *
     * @throws com.raldaro.nitro.upgrade.UpgradeException
     */
    protected void executeStatements(DBUpgradeStepContext context, List<String> statements)
            throws UpgradeException {
        // When the context carries storage parameters, SQLHelper is given the statement list, the
        // detected database type and those parameters before any statement runs.
        if (context.getStorageParameters() != null) {
            //we need to replace dynamic code in statements

            JDBCHelper.DBType dbType = JDBCHelper.getDBType(context.getConnection());

            SQLHelper.addStorageInformation(statements, null, dbType, context.getStorageParameters());
        }

        Statement stmt = null;
        // One Statement serves every entry in the list and is closed in the outer finally. Inner
        // SQLExceptions are handled per statement, so the outer catch only sees a failure to
        // create the Statement.
        try {
            stmt = context.getConnection().createStatement();
            for (String statement : statements) {
                CAT.log("executingStatement", new Object[]{statement});
                ResultSet rs = null;
                try {
                    // execute returns true when the statement produced a result set, as a SELECT
                    // does, and false for updates or DDL.
                    boolean hasResultSet = stmt.execute(statement);
                    if (hasResultSet) {
                        rs = stmt.getResultSet();
                        if (rs != null) {
                            ResultSetMetaData rsmd = rs.getMetaData();
                            int numCols = rsmd.getColumnCount();
                            // print the column names
                            StringBuilder buf = new StringBuilder();
                            for (int i = 1; i <= numCols; i++) {
                                buf.append(rsmd.getColumnLabel(i)).append(",");
                            }
                            // Drops the trailing comma, so "ID,NAME," becomes "ID,NAME".
                            buf.setLength(buf.length() - 1);
                            CAT.debug(buf.toString());

                            // print out the selected rows
                            buf.setLength(0);
                            while (rs.next()) {
                                for (int i = 1; i <= numCols; i++) {
                                    buf.append(rs.getObject(i)).append(",");
                                }
                                buf.setLength(buf.length() - 1);
                                CAT.debug(buf.toString());
                                buf.setLength(0);
                            }
                            logWarnings(rs.getWarnings());
                        }
                        CAT.log("statementComplete");
                    } else {
                        // Only a positive count gets the update-specific message. A count of zero,
                        // which is typical for DDL, is reported as plain completion.
                        int updateCount = stmt.getUpdateCount();
                        CAT.debug("Update count = " + updateCount);
                        if (updateCount > 0) {
                            CAT.log("updateStatementComplete", new Object[]{
                                    stmt.getUpdateCount()});
                        } else {
                            CAT.log("statementComplete");
                        }
                    }
                    logWarnings(stmt.getWarnings());
                } catch (SQLException sqle) {
                    // With ignoreErrors set, a failing statement is logged and the loop moves on
                    // to the next entry. Otherwise the first failure stops the rest of the list.
                    if (!context.isIgnoreErrors()) {
                        CAT.log("statementFailed", new Object[]{statement}, sqle);
                        throw new UpgradeException("Failed to process statement.", sqle);
                    } else {
                        CAT.ignoreException("Statement failed", sqle);
                        CAT.log("ignoringError", new Object[]{sqle.getMessage()});
                    }
                } finally {
                    // Runs after every statement, whether it succeeded, failed or was ignored, and
                    // rs may still be null here.
                    JDBCHelper.cleanUp(rs);
                }
            }
        } catch (SQLException sqle) {
            throw new UpgradeException("Failed to create Statement object.", sqle);
        } finally {
            JDBCHelper.cleanUp(stmt);
        }
    }


    /**
     * @param warn  the SQLWarning object
     */
    private void logWarnings(SQLWarning warn) {
        // Follows the warning chain until getNextWarning returns null, logging each warning at
        // debug level with its stack and again as a message.
        while (warn != null) {
            CAT.debug("SQL Warning", warn);
            CAT.log("sqlWarning", new Object[]{warn.getMessage()});
            warn = warn.getNextWarning();
        }
    }

}
