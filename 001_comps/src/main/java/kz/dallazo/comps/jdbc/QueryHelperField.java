package kz.dallazo.comps.jdbc;

import java.io.Serializable;

/**
 * Поле запроса {@link QueryHelper}. Алиас - поле так, как его написал вызывающий ('TABLE.field', 'name(alias)',
 * '[function](alias)'); QueryHelper разбирает его на таблицу, имя и алиас.
 * Номер группы и порядка: 0 - нет, отрицательный порядок - DESC.
 */
public class QueryHelperField implements Serializable {

    private String name;
    private String alias;
    private String tableName;
    private String tableAlias;
    private boolean selectable = true;
    private int group = 0;
    private int order = 0;

    public QueryHelperField(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Функция хранится в скобках, поэтому sql() пишет её без алиаса таблицы.
     */
    public void setNameAsFunction(String function) {
        this.name = "(" + function + ")";
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
