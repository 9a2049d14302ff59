package kz.dallazo.comps.jdbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Таблица запроса {@link QueryHelper} со своим алиасом и присоединёнными к ней таблицами.
 * Присоединение идёт по ключу: таблица.pk = родитель.pk; без заданного ключа это имя таблицы + "_id".
 */
public class QueryHelperTable implements Serializable {

    private String name;
    private String alias;
    private String pkName;
    private List<QueryHelperTable> tables = new ArrayList<QueryHelperTable>();

    public QueryHelperTable(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getPkName() {
        return pkName == null ? name + "_id" : pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getPkNameWithAlias() {
        return alias + "." + getPkName();
    }

    public void addTable(QueryHelperTable table) {
        tables.add(table);
    }

    public List<QueryHelperTable> getTables() {
        return tables;
    }
}
