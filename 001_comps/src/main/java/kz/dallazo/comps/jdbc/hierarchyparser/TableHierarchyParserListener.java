package kz.dallazo.comps.jdbc.hierarchyparser;

/**
 * Callback that receives each reported table by catalog, schema and table name.
 */
public interface TableHierarchyParserListener {

    public void addTable(String catalog, String schema, String table);
}
