package kz.dallazo.comps.jdbc.hierarchyparser;

/**
 * Callback of {@link TableHierarchyParser}: receives each table of a hierarchy such as
 * "ORDERS&gt;CLIENTS(client_id)&gt;CITIES", in the order written.
 */
public interface TableHierarchyParserListener {

    /**
     * @param parentTable the table written before this one in the chain, or null for the first
     *                    table
     * @param table       the table's name
     * @param pk          the key column written in parentheses after the table's name, or null
     *                    when none is written
     */
    public void addTable(String parentTable, String table, String pk);
}
