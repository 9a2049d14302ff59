package kz.dallazo.comps.jdbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kz.dallazo.comps.jdbc.hierarchyparser.ParseException;
import kz.dallazo.comps.jdbc.hierarchyparser.TableHierarchyParser;
import kz.dallazo.comps.jdbc.hierarchyparser.TableHierarchyParserListener;
import kz.dallazo.comps.utils.PVNStringBuilder;

/**
 * <b>QueryHelper</b> это класс для формирвоания простого SQL Select запроса. <br>
 * Формирует SQL вида SELECT ... FROM ... JOIN ... WHERE ... GROUP BY ... ORDER BY ...<br>
 * <p>
 * Если имя таблицы содержит '>', иерархия разбирается с помощью обьекта {@link TableHierarchyParser}, и связанные
 * таблицы присоединяются через LEFT OUTER JOIN.<br>
 * <p>
 * Также, QueryHeler отличается тем что, для формирвоания запроса достаточно указать только поля для выборки.
 * Необходимые таблицы, для JOIN, определятся автоматом. Поле из другой таблицы задается как 'TABLE.field'.<br>
 * <p>
 * QueryHelper поддержвает GROUP BY и ORDER BY. Все что нужно сделать так это задать порядковый номер группы или порядка. <br>
 * <p>
 * Если по каким-то причинам вам не удобно использовать авторматический GROUP BY и ORDER BY то можете указать их вручную. <br>
 * Для этого воспользуйтесь методами {@link QueryHelper#g(String)}, {@link QueryHelper#o(String)} Например :
 * 
 * <pre>
 * QueryHelper qh = new QueryHelper().t(&quot;TABLE_A&quot;).f(&quot;field_a&quot;).f(&quot;field_b&quot;).g(&quot;field_a,field_b&quot;).o(&quot;2,3&quot;);
 * </pre>
 */
public class QueryHelper implements Serializable {

    private String tableName;
    private String condition;
    private String orderBy;
    private String groupBy;
    private int limit = 0;
    private boolean prepared = false;

    private List<QueryHelperField> fields = new ArrayList<QueryHelperField>();

    private Set<String> aliasTableSet;
    private Map<String, QueryHelperTable> tableAliasMap;

    /**
     * Учтановить имя таблицы. таблица может быть простым строкой, типа TABLE_A или структурой типа TABLE_A>TABLE_B
     */
    public QueryHelper t(String name) {
        this.tableName = name;
        this.fields.clear();
        if (aliasTableSet != null) {
            aliasTableSet.clear();
        }
        if (tableAliasMap != null) {
            tableAliasMap.clear();
        }

        condition = null;
        orderBy = null;
        groupBy = null;
        limit = 0;
        prepared = false;
        return this;
    }

    /**
     * Учтановить структуру таблицы. Структура сначала проверяется парсером, затем устанавливается как имя таблицы.
     */
    public QueryHelper th(String tableHierarchy) throws ParseException {
        TableHierarchyParser parser = new TableHierarchyParser(tableHierarchy);
        parser.parse();
        return this.t(tableHierarchy);
    }

    /**
     * Учтановить условие WHERE
     */
    public QueryHelper w(String cond) {
        this.condition = cond;
        return this;
    }

    /**
     * Учтановить условие WHERE внутредишнее String.format
     */
    public QueryHelper w(String cond, Object... params) {
        return this.w(String.format(cond, params));
    }

    /**
     * Учтановить условие GROUP BY
     */
    public QueryHelper g(String group) {
        this.groupBy = group;
        return this;
    }

    /**
     * Учтановить условие ORDER BY
     */
    public QueryHelper o(String order) {
        this.orderBy = order;
        return this;
    }

    /**
     * Учтановить число строк для LIMIT
     */
    public QueryHelper l(int value) {
        this.limit = value;
        return this;
    }

    /**
     * Добавить поля для выборки
     */
    public QueryHelperField f(String name) {
        QueryHelperField fld = new QueryHelperField(name);
        this.addField(fld);
        return fld;
    }

    /**
     * Добавить поля для выборки с функцией
     */
    public QueryHelperField fn(String function, String alias) {
        QueryHelperField fld = new QueryHelperField(alias);
        fld.setNameAsFunction(function);
        this.addField(fld);
        return fld;
    }

    /**
     * Добавить поле без выборки, можно только ля условия
     */
    public QueryHelperField u(String name) {
        QueryHelperField fld = new QueryHelperField(name);
        fld.setSelectable(false);
        this.addField(fld);
        return fld;
    }

    /**
     * Добавить поле для выборки
     */
    public void addField(QueryHelperField field) {
        this.fields.add(field);
    }

    /**
     * получить список полей
     */
    public List<QueryHelperField> getFields() {
        return fields;
    }

    /**
     * получить имя основной таблицы
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Вернет true если Обьект уже был обработан и на выходе мы получили алиасы
     */
    protected boolean isPrepared() {
        return prepared;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Подготавливает обьект к формированию SQL запроса. Устанавливает алиасы, связи и остальное.
     */
    public void prepare() {
        if (!prepared) {
            if (aliasTableSet == null)
                aliasTableSet = new HashSet<String>();
            if (tableAliasMap == null)
                tableAliasMap = new HashMap<String, QueryHelperTable>();

            if (tableName.indexOf(">") > -1)
                parseTableHierarchy(tableName);
            else
                putTable(tableName, null);

            for (QueryHelperField fld : fields) {
                parseAlias(fld);

                if (fld.getName() == null)
                    fld.setName(fld.getAlias());

                if (fld.getTableName() == null)
                    fld.setTableName(tableName);

                putTable(fld.getTableName(), null);
                fld.setTableAlias(tableAliasMap.get(fld.getTableName()).getAlias());
            }

            prepared = true;
        }
    }

    /**
     * формирует SQL строку
     */
    public String sql() {

        // подготовить обьект в это момент генирятся алиасы и прочие фишки
        prepare();

        PVNStringBuilder sb = new PVNStringBuilder();

        // добавить все нужные поля
        sb.a("SELECT ");
        for (QueryHelperField fld : fields) {
            if (fld.isSelectable()) {
                if (!fld.getName().startsWith("(")) {
                    sb.a(fld.getTableAlias()).a(".");
                }

                sb.a(fld.getName());

                if (!(fld.getName().equals(fld.getAlias()))) {
                    sb.a(" AS ").a(fld.getAlias());
                }
                sb.d();
            }
        }

        // вставить JOIN если есть
        QueryHelperTable mainTable = tableAliasMap.get(tableName);
        sb.dr().a(" FROM ").a(tableName).a(" ").a(mainTable.getAlias());
        formatJoins(sb, mainTable);

        // добавить условие если есть
        if (condition != null) {
            sb.a(" WHERE ").a(condition);
        }

        // вставить массив для GROUP BY
        if (groupBy != null) {
            sb.a(" GROUP BY ").a(groupBy);
        } else {
            List<QueryHelperField> grpFlds = new ArrayList<QueryHelperField>();
            for (QueryHelperField fld : fields) {
                if (fld.getGroup() > 0) {
                    grpFlds.add(fld);
                }
            }

            if (!grpFlds.isEmpty()) {
                sb.a(" GROUP BY ");
                Collections.sort(grpFlds, new QueryHelperGroupByComparator());

                for (QueryHelperField grpFld : grpFlds) {
                    if (!grpFld.getName().startsWith("(")) {
                        sb.a(grpFld.getTableAlias()).a(".");
                    }
                    sb.d(grpFld.getName());
                }

                sb.dr();
            }
        }

        // вставить массив для ORDER BY
        if (orderBy != null) {
            sb.a(" ORDER BY ").a(orderBy);
        } else {
            List<QueryHelperField> ordFlds = new ArrayList<QueryHelperField>();
            for (QueryHelperField fld : fields) {
                if (fld.getOrder() != 0) {
                    ordFlds.add(fld);
                }
            }

            if (!ordFlds.isEmpty()) {
                sb.a(" ORDER BY ");
                Collections.sort(ordFlds, new QueryHelperOrderByComparator());

                for (QueryHelperField ordFld : ordFlds) {
                    if (!ordFld.getName().startsWith("(")) {
                        sb.a(ordFld.getTableAlias()).a(".");
                    }
                    sb.a(ordFld.getName());
                    if (ordFld.getOrder() < 0) {
                        sb.a(" DESC");
                    }
                    sb.d();
                }

                sb.dr();
            }
        }

        // вставить LIMIT
        if (limit > 0) {
            sb.a(" LIMIT ").a(limit);
        }

        return sb.toString();
    }

    /**
     * Добавить в SQL строку JOIN рекурсивно
     */
    private void formatJoins(PVNStringBuilder sb, QueryHelperTable mainTable) {
        for (QueryHelperTable subTable : mainTable.getTables()) {
            sb.a(" LEFT OUTER JOIN ").a(subTable.getName()).a(" ").a(subTable.getAlias());
            sb.a(" ON ").a(subTable.getPkNameWithAlias()).a("=").a(mainTable.getAlias()).a(".").a(subTable.getPkName());
            formatJoins(sb, subTable);
        }
    }

    /**
     * Разобрать строку с иерархией таблиц
     */
    private void parseTableHierarchy(String name) {
        ParserListener parserListener = new ParserListener();
        TableHierarchyParser parser = new TableHierarchyParser(name, parserListener);
        try {
            parser.parse();
        } catch (ParseException e) {
        }
    }

    /**
     * Разбить имя поля таблицы на таблицу и алиас таблицы
     */
    private void parseAlias(QueryHelperField fld) {
        if (fld.getAlias() != null) {
            String dirtyAlias = fld.getAlias().trim();
            int fnIndex = dirtyAlias.indexOf("](");
            if (dirtyAlias.startsWith("[") && dirtyAlias.endsWith(")") && fnIndex > -1) { // Если функция, то выцупить функцию и алиас
                fld.setNameAsFunction(dirtyAlias.substring(1, fnIndex));
                fld.setAlias(dirtyAlias.substring(fnIndex + 2, dirtyAlias.length() - 1));
            } else {
                if (fld.getAlias().indexOf(".") > -1) {
                    String[] strs = fld.getAlias().split("\\.");
                    fld.setTableName(strs[0].trim());
                    fld.setAlias(strs[1].trim());
                }

                if (fld.getAlias().indexOf("(") > -1) {
                    String[] strs = fld.getAlias().split("\\(");
                    fld.setName(strs[0].trim());
                    fld.setAlias(strs[1].substring(0, strs[1].indexOf(")")).trim());
                }
            }

        }
    }

    /**
     * Добавить таблицу в список
     */
    private void putTable(String name, String pk) {
        putTable(tableName, name, pk);
    }

    /**
     * Добавить таблицу в список
     */
    private void putTable(String parentTable, String name, String pk) {

        if (!tableAliasMap.containsKey(name)) {

            // алиас - самый короткий ещё не занятый префикс имени таблицы, а когда заняты все - имя с номером
            for (int i = 1; ; i++) {
                String alias = i <= name.length() ? name.substring(0, i) : name + (i - name.length());
                if (!aliasTableSet.contains(alias)) {
                    aliasTableSet.add(alias);

                    QueryHelperTable newTable = new QueryHelperTable(name, alias);
                    if (pk != null) {
                        newTable.setPkName(pk);
                    }

                    if (!parentTable.equals(name)) {
                        tableAliasMap.get(parentTable).addTable(newTable);
                    }

                    tableAliasMap.put(name, newTable);
                    break;
                }
            }
        }
    }

    private class ParserListener implements TableHierarchyParserListener {

        @Override
        public void addTable(String parentTable, String table, String pk) {
            if (parentTable == null) {
                tableName = table;
                putTable(table, pk);
            } else {
                putTable(parentTable, table, pk);
            }
        }
    }
}
