package com.raldaro.nitro.hibernate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;

/**
 * A helper class to work with Hibernate configuration.
 */
public class ConfigurationHelper
{
    /** This method will go through all foreign keys in the database and verify that they have a supporting index, reporting the
     * ones that don't. If deficits are found, this method will add the indexes to the Configuration.
     * 
     * @param config the Hibernate Configuration object to be fixed.
     * @return list of messages reported during the schema check-up, can be ignored or logged.
     */
    @SuppressWarnings("unchecked")
    public static List<String> enhanceSchema(Configuration config)
    {
        // Messages only report findings; the schema change happens through the Configuration
        // itself.
        List<String> messages = new ArrayList<String>();
        
        Iterator<Table> tableMappings = config.getTableMappings();
        while (tableMappings.hasNext())
        {
            Table table = tableMappings.next();
            for (Iterator fkIter = table.getForeignKeyIterator(); fkIter.hasNext();)
            {
                ForeignKey fk = (ForeignKey) fkIter.next();
                List fkCols = fk.getColumns();
                // A single-column FK whose column is itself unique already has a backing index, so
                // nothing is added.
                if (fkCols.size() == 1 && ((Column) fkCols.get(0)).isUnique())
                {
                    messages.add("Have UNIQUE constraint on column " + ((Column) fkCols.get(0)).getName() +
                        ".  No index necessary for FK " + fk.getName());
                    continue;
                }

                // Verify that FK is covered by an index
                boolean hasIndex = false;
                // Only an index with exactly the FK's columns in the same order counts; a longer
                // index starting with them is not accepted.
                for (Iterator iter = table.getIndexIterator(); iter.hasNext();)
                {
                    Index idx = (Index) iter.next();
                    Iterator idxColIter = idx.getColumnIterator();
                    Iterator fkColIter = fk.getColumnIterator();

                    boolean isEqual = true;
                    // The loop runs over the shorter list, so the length check below is what
                    // rejects indexes with a different column count.
                    while (idxColIter.hasNext() && fkColIter.hasNext())
                    {
                        Column idxCol = (Column) idxColIter.next();
                        Column fkCol = (Column) fkColIter.next();
                        if (!idxCol.equals(fkCol))
                        {
                            isEqual = false;
                        }
                    }
                    if (isEqual && !idxColIter.hasNext() && !fkColIter.hasNext())
                    {
                        messages.add("FK " + fk.getName() + " covered by index " + idx);
                        hasIndex = true;
                        break;
                    }
                }
                if (hasIndex)
                {
                    continue;
                }

                boolean hasUniqueKey = false;
                for (Iterator iter = table.getUniqueKeyIterator(); iter.hasNext();)
                {
                    UniqueKey uk = (UniqueKey) iter.next();
                    List ukCols = uk.getColumns();
                    // List equality is ordered, so a unique key on the same columns in another
                    // order does not count.
                    if (fkCols.equals(ukCols))
                    {
                        messages.add("Have UNIQUE constraint on columns of FK " + fk.getName() + ".  No index necessary.");
                        hasUniqueKey = true;
                        break;
                    }
                }
                if (hasUniqueKey)
                {
                    continue;
                }
                // Add index for FK
                Index idx = table.getOrCreateIndex(fk.getName() + "_idx");
                if (idx.getColumnSpan() == 0)
                {
                    idx.addColumns(fk.columnIterator());
                } else
                {
                    messages.add("Index " + idx.getName() + " already defined");
                }
            }
        }
        return messages;
    }
}
