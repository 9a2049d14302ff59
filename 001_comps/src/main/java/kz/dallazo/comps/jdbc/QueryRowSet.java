/*
 * Holds the result of a JDBC query in memory as column metadata plus rows of Object arrays, and
 * keeps edits apart from the loaded data until commit. Columns come from a ResultSet in populate,
 * from a text description in the String constructor, or from addField. Each column index is shared
 * by the parallel lists of aliases, names, tables and types and by the two name-to-index maps.
 * Edits made through setValue and addRow go into changedRows, a list kept the same length as rows,
 * so getValue returns edited values while getOldValue returns the originals; commit folds the
 * edits in, and getChangeSet extracts only the touched rows. The Map interface and the inner Row
 * class expose one row, row 0 or a chosen index, as a field-to-value map.
 */
package kz.dallazo.comps.jdbc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kz.dallazo.comps.utils.DateConverter;
import kz.dallazo.comps.utils.DateUtils;
import kz.dallazo.comps.utils.Log4JLoggerWrapper;
import kz.dallazo.comps.utils.ObjectUtil;
import kz.dallazo.comps.utils.PVNStringBuilder;

/**
 * Результат выполнения запроса.
 * Предоставляет возможность хранения результата выполнения запроса
 * в удобном хранилище с возможностью гибкой модификации.
 * 
 */
public class QueryRowSet implements Serializable, Map<String, Object> {
	/**
	 * Table name given to fields added through addField(fieldName, type); populate takes table
	 * names per column from the metadata instead, and its clear() leaves this null.
	 */
	private String mainTable;
	/**
	 * Parallel per-column lists: position i in each describes column i, and addField appends to
	 * all of them together so the indexes stay aligned.
	 */
	private ArrayList<String> fieldAliases, fieldNames, fieldTables;
	/**
	 * Column classes, aligned with the lists above; populate may store null here when the driver's
	 * class name cannot be loaded.
	 */
	private ArrayList<Class<?>> fieldTypes;
	/**
	 * Lookups from alias and from field name to column index; a repeated key keeps the index of
	 * the column added last, since put overwrites.
	 */
	private HashMap<String, Integer> aliasIndexMap, fieldIndexMap;

	/**
	 * Committed row data; a null entry marks a row added by addRow that has not been committed
	 * yet.
	 */
	private ArrayList<Object[]> rows;
	/**
	 * Pending edits, null until the first setValue or addRow; when present it has one entry per
	 * row, null for an untouched row, otherwise a full copy of the row with the edits applied.
	 */
	private ArrayList<Object[]> changedRows;

	public QueryRowSet() {
	}

	/**
	 * Copies only the column metadata, so the new set has no rows and size() is 0.
	 */
	public QueryRowSet(QueryRowSet qrs) {
		this(qrs, false);
	}

	/**
	 * Metadata is copied first because cloneData sizes each new row from this set's own field
	 * count.
	 */
	public QueryRowSet(QueryRowSet qrs, boolean cloneData) {
		cloneMetaData(qrs);
		if (cloneData) {
			cloneData(qrs);
		}
	}

	/**
	 * Генерует QueryRowSet из строки вида:
	 * Table_Test(id:int, code:str)
	 * @param tableDesc описание таблицы, строка
	 */
	public QueryRowSet(String tableDesc) {
		// parse tableDesc - формат <название таблицы>(<поле1>:<тип1>,<поле2>:<тип2>...)
		// table name
		int pos1 = tableDesc.indexOf('(');
		// indexOf returns -1 when there is no parenthesis and 0 when it opens the string; both
		// mean there is no table name.
		if (pos1 <= 0) {
			throw new IllegalStateException("Unknown table name");
		}
		String tab = tableDesc.substring(0, pos1).trim();
		if (tab==null || tab.isEmpty()) {
			throw new IllegalStateException("Empty table name");
		}
		// The table is set before the fields are added because the two-argument addField takes its
		// table from getMainTable.
		setMainTable(tab);
		int pos2 = tableDesc.indexOf(')');
		// Demands more than five characters between the parentheses, the shortest valid field
		// being like a:int; for T(a:x) the positions are 1 and 5, and 5 <= 6 is rejected.
		if (pos2 <= pos1+5) {
			throw new IllegalStateException("Bad format: "+tableDesc);
		}
		// fields
		String fieldsDesc = tableDesc.substring(pos1 + 1, pos2).trim();
		// Each comma-separated part must be name:type; text after a second colon is ignored, since
		// only the first two pieces are read.
		String fields[] = fieldsDesc.split(",");
		for (String fld : fields) {
			String names[] = fld.split(":");
			if (names.length <= 1) {
				throw new IllegalStateException("Bad field format: "+fld);
			}
			// type
			String fieldTypeStr = names[1].trim();
			Class<?> fieldType = null;
			// Only int, str and date are known, and they become Integer, String and Timestamp
			// column types.
			if (fieldTypeStr.equals("int")) {
				fieldType = Integer.class;
			} else if (fieldTypeStr.equals("str")) {
				fieldType = String.class;
			} else if (fieldTypeStr.equals("date")) {
				fieldType = Timestamp.class;
			} else {
				throw new IllegalStateException("Unknown field type: "+names[1]);
			}
			// name
			String fldName = names[0].trim();
			if (fldName==null || fldName.isEmpty()) {
				throw new IllegalStateException("Empty field name: "+fldName);
			}
			// The field name also serves as the alias, and the table is the main table set above.
			addField(fldName, fieldType);
		}
	}

	public void populate(ResultSet rs) throws SQLException {
		// clear() empties the existing metadata and rows and drops pending edits, so a reused
		// instance ends up holding only this result.
		clear();
		ResultSetMetaData md = rs.getMetaData();
		int columnCount = md.getColumnCount();
		initMetadata(columnCount);

		for (int i = 1; i <= columnCount; i++) {
			// Labels and names are lowercased, so later lookups by alias or name must use
			// lowercase keys; for a column selected as ID AS Code the alias becomes code and the
			// name id.
			String columnLabel = md.getColumnLabel(i).toLowerCase();
			fieldAliases.add(columnLabel);
			String columnName = md.getColumnName(i).toLowerCase();
			fieldNames.add(columnName);
			fieldTables.add(md.getTableName(i).toLowerCase());
			// JDBC columns are 1-based, while the lists and maps here are 0-based.
			int index = i - 1;
			aliasIndexMap.put(columnLabel, index);
			fieldIndexMap.put(columnName, index);
			Class<?> fieldType = null;
			try {
				// The type is loaded from the class name the driver reports; if loading fails, the
				// error is logged and the column type stays null.
				fieldType = Class.forName(md.getColumnClassName(i));
			} catch (ClassNotFoundException e) {
				new Log4JLoggerWrapper(getClass()).logStackTrace(e, "getColumnClassName");
			}
			fieldTypes.add(fieldType);
		}

		// Trims spare capacity now that all columns from the metadata are in.
		fieldAliases.trimToSize();
		fieldNames.trimToSize();
		fieldTables.trimToSize();
		fieldTypes.trimToSize();

		initRows();
		// Each row is a fresh array filled by getObject in column order and stored straight into
		// rows, so a freshly populated set has no pending changes.
		if (rs.next()) {
			do {
				Object row[] = new Object[getFieldCount()];
				rows.add(row);
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
			} while (rs.next());
		}
	}

	@Override
	public void clear() {
		// Lists and maps are emptied rather than replaced, so the lists handed out by
		// getFieldNames and the other list getters show the empty state; pending edits are dropped
		// entirely.
		mainTable = null;
		if (fieldAliases != null) {
			fieldAliases.clear();
		}
		if (fieldNames != null) {
			fieldNames.clear();
		}
		if (fieldTables != null) {
			fieldTables.clear();
		}
		if (fieldTypes != null) {
			fieldTypes.clear();
		}
		if (aliasIndexMap != null) {
			aliasIndexMap.clear();
		}
		if (fieldIndexMap != null) {
			fieldIndexMap.clear();
		}
		if (rows != null) {
			rows.clear();
		}
		if (changedRows != null) {
			changedRows = null;
		}
	}

	/**
	 * Производит объединение основного и измененного набора данных
	 * с перезаписью основного
	 */
	public void commit() {
		// Without pending edits there is nothing to fold in; changedRows has the same length as
		// rows, so the loop over size() walks both.
		if (changedRows != null) {
			for (int rowIndex = 0; rowIndex < size(); rowIndex++) {
				Object changedRow[] = changedRows.get(rowIndex);
				if (changedRow != null) { // надо применить изменения
					Object row[] = rows.get(rowIndex);
					// A new row gets its array only now; until commit it exists only in
					// changedRows.
					if (row == null) { // новая строка
						row = new Object[getFieldCount()];
						rows.set(rowIndex, row);
					}
					// The pending copy already holds every column, because setValue copied the
					// whole old row before editing, so copying all columns keeps untouched values
					// intact.
					for (int colIndex = 0; colIndex < row.length; colIndex++) {
						row[colIndex] = changedRow[colIndex];
					}
				}
			}
			// Dropping the list makes getValue read from rows again and makes isChanged return
			// false.
			changedRows = null;
		}
	}

	/**
	 * Возвращает новый QueryRowSet с данными из менений текущего
	 * @return null если нет изменений иначе новый QueryRowSet с изменениями
	 */
	public QueryRowSet getChangeSet() {
		// Also returns null when rows were edited back to equal values, since isChanged compares
		// values.
		if (!isChanged()) {
			return null;
		}
		QueryRowSet changeSet = new QueryRowSet();
		// Metadata goes into new lists and maps, so adding fields to the change set does not alter
		// this set.
		changeSet.mainTable = mainTable;
		changeSet.fieldAliases = new ArrayList<String>(getFieldCount());
		changeSet.fieldAliases.addAll(fieldAliases);
		changeSet.fieldNames = new ArrayList<String>(getFieldCount());
		changeSet.fieldNames.addAll(fieldNames);
		changeSet.fieldTables = new ArrayList<String>(getFieldCount());
		changeSet.fieldTables.addAll(fieldTables);
		changeSet.fieldTypes = new ArrayList<Class<?>>(getFieldCount());
		changeSet.fieldTypes.addAll(fieldTypes);
		changeSet.aliasIndexMap = new HashMap<String, Integer>(getFieldCount());
		changeSet.aliasIndexMap.putAll(aliasIndexMap);
		changeSet.fieldIndexMap = new HashMap<String, Integer>(getFieldCount());
		changeSet.fieldIndexMap.putAll(fieldIndexMap);

		changeSet.rows = new ArrayList<Object[]>(); // новые строки не копируются
		changeSet.changedRows = new ArrayList<Object[]>();
		Object newRow[] = null;
		// Only rows with a pending entry are taken, in order; for three rows where row 1 was
		// edited and row 2 added, the result has two rows: row 1's original values with its edits
		// pending, and a null (new) row with row 2's values pending.
		for (int i = 0; i < changedRows.size(); i++) {
			Object changedRow[] = changedRows.get(i);
			if (changedRow != null) {
				Object row[] = this.rows.get(i);
				if (row == null) { // новая строка
					changeSet.rows.add(null);
				} else {
					newRow = new Object[getFieldCount()];
					changeSet.rows.add(newRow);
				}
				Object newChangedRow[] = new Object[getFieldCount()];
				changeSet.changedRows.add(newChangedRow);
				for (int j = 0; j < newChangedRow.length; j++) {
					// Original values go into the copied row and edited values into its pending
					// entry, so getOldValue and isValueChanged in the change set report the same
					// as here.
					if ((newRow != null) && (row != null)) {
						newRow[j] = row[j];
					}
					newChangedRow[j] = changedRow[j];
				}
			}
		}
		return changeSet;
	}

	@Override
	public int size() {
		// Counts rows, not fields; because this also serves as Map.size, the Map view's size is
		// the row count while its keySet holds the fields.
		return (rows == null) ? 0 : rows.size();
	}

	public int getFieldCount() {
		return fieldNames.size();
	}

	@Override
	public boolean isEmpty() {
		return size() < 1;
	}

	/**
	 * @return true если есть изменения в текущем наборе данных
	 */
	public boolean isChanged() {
		// A row counts as changed when it is new or when any column differs under
		// ObjectUtil.isWickedEqual, so a value set to what it already was does not count.
		if (changedRows != null) {
			for (int rowIndex = 0; rowIndex < size(); rowIndex++) {
				Object changedRow[] = changedRows.get(rowIndex);
				if (changedRow != null) { // надо обновить
					Object row[] = rows.get(rowIndex);
					if (row == null) {
						return true; // новая строка
					} else {
						for (int colIndex = 0; colIndex < row.length; colIndex++) {
							if (!ObjectUtil.isWickedEqual(row[colIndex], changedRow[colIndex])) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public String getMainTable() {
		return mainTable;
	}

	public void setMainTable(String mainTable) {
		this.mainTable = mainTable;
	}

	public Class<?> getType(int colind) {
		return fieldTypes.get(colind);
	}

	public String getAlias(int colind) {
		return fieldAliases.get(colind);
	}

	public String getName(int colind) {
		return fieldNames.get(colind);
	}

	public String getFieldTable(int colind) {
		return fieldTables.get(colind);
	}

	public Class<?> getTypeByAlias(String alias) {
		return fieldTypes.get(getAliasIndex(alias));
	}

	/**
	 * Returns the list itself, so additions made through it do not reach the index maps.
	 */
	public List<String> getFieldAliases() {
		return fieldAliases;
	}

	public int getAliasIndex(String alias) {
		// An unknown alias gives null from the map, and unboxing it to int throws
		// NullPointerException; isAliasExist checks first.
		return aliasIndexMap.get(alias);
	}

	/**
	 * @param alias Alias поля в рамках выборки
	 * @return true, если поле с таким алиасом существует
	 */
	public boolean isAliasExist(String alias) {
		return aliasIndexMap.containsKey(alias);
	}

	/**
	 * Looks up by table field name despite the parameter name; an unknown name throws the same way
	 * as in getAliasIndex.
	 */
	public int getFieldIndex(String alias) {
		return fieldIndexMap.get(alias);
	}

	/**
	 * @param fieldName имя поля в рамках таблицы записи в БД
	 * @return true, если поле с таким именем существует
	 */
	public boolean isFieldExist(String fieldName) {
		return fieldIndexMap.containsKey(fieldName);
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}

	public List<String> getFieldTables() {
		return fieldTables;
	}

	public List<Class<?>> getFieldTypes() {
		return fieldTypes;
	}

	/**
	 * Добавить заголовок поля, если массив строк будет больше 0, поведение метода не определено
	 * @param fieldTable - таблица, к которой поле относится
	 * @param fieldName - имя поля в таблице
	 * @param fieldAlias - алиас поля
	 * @param fieldType - тип поля
	 * @return index of the added field
	 */
	public int addField(String fieldTable, String fieldName, String fieldAlias, Class<?> fieldType) {
		// The first call on a set without metadata creates all the containers; later calls append.
		if (fieldNames == null) {
			initMetadata(1);
		}
		// The new column's index is the field count before the append, so for a set with columns 0
		// and 1 it returns 2.
		int index = getFieldCount();
		fieldAliases.add(fieldAlias);
		fieldNames.add(fieldName);
		fieldTables.add(fieldTable);
		fieldTypes.add(fieldType);
		// A duplicate alias or name remaps the key to this new column, while the earlier column
		// stays in the lists.
		aliasIndexMap.put(fieldAlias, index);
		fieldIndexMap.put(fieldName, index);
		return index;
	}

	/**
	 * Добавить заголовок поля
	 * @param fieldTable - таблица, к которой поле относится
	 * @param fieldName - имя поля
	 * @param fieldType - тип поля
	 * @return index of the added field
	 */
	public int addField(String fieldTable, String fieldName, Class<?> fieldType) {
		return addField(fieldTable, fieldName, fieldName, fieldType);
	}

	/**
	 * Добавить заголовок поля
	 * @param fieldName - имя поля в основной таблице
	 * @param fieldType - тип поля
	 * @return index of the added field
	 */
	public int addField(String fieldName, Class<?> fieldType) {
		return addField(getMainTable(), fieldName, fieldName, fieldType);
	}

	/**
	 * Возвращает значение ячейки с учетом изменений
	 */
	public Object getValue(int rowind, int colind) {
		// Reads the pending copy when the row has one, since setValue fills it with the whole row;
		// otherwise falls back to the committed value.
		if (changedRows == null) {
			return getOldValue(rowind, colind);
		}
		Object changedRow[] = changedRows.get(rowind);
		if (changedRow == null) {
			return getOldValue(rowind, colind);
		} else {
			return changedRow[colind];
		}
	}

	/**
	 * Возвращает старое значение ячейки
	 */
	public Object getOldValue(int rowind, int colind) {
		// A row index past the end yields null instead of an exception, and a new row has no
		// committed values, so it also yields null.
		if (rows.size() > rowind) {
			Object[] row = rows.get(rowind);
			if (row == null) { // новая запись
				return null;
			}
			return row[colind];
		} else {
			return null;
		}
	}

	/**
	 * Установить значение в ячейке
	 * 
	 * @param rowind позиция строки (начиная с 0)
	 * @param colind позиция колонки (начиная с 0)
	 * @param o значение
	 */
	public void setValue(int rowind, int colind, Object o) {
		// Creates the pending list on the first edit, with one null slot per existing row; rowind
		// must be below size().
		initChangedRows();
		Object changedRow[] = changedRows.get(rowind);
		if (changedRow == null) {
			// The first edit of a row copies all its committed values, so the pending copy is
			// complete: for a row [1, "a"], setting column 1 to "b" leaves [1, "b"] pending while
			// rows still holds [1, "a"]. A new row starts as all nulls.
			changedRow = new Object[getFieldCount()];
			changedRows.set(rowind, changedRow);
			Object row[] = rows.get(rowind);
			if (row != null) {
				for (int i = 0; i < changedRow.length; i++) {
					changedRow[i] = row[i];
				}
			}
		}
		changedRow[colind] = o;
	}

	/**
	 * Проверка, изменилось ли значение в ячейке
	 * 
	 * @param rowind позиция строки (начиная с 0)
	 * @param colind позиция колонки (начиная с 0)
	 * @return true, если значение изменилось
	 */
	public boolean isValueChanged(int rowind, int colind) {
		// Every column of a new row reports changed, even one that is still null.
		if (changedRows == null) {
			return false;
		}
		Object changedRow[] = changedRows.get(rowind);
		if (changedRow == null) {
			return false;
		}
		Object row[] = rows.get(rowind);
		if (row == null) {
			return true; // новая строка
		}
		if (!ObjectUtil.isWickedEqual(row[colind], changedRow[colind])) {
			return true;
		}
		return false;
	}

	/**
	 * Добавляет новую строку в набор данных (пустая строка)
	 * @return индекс строки
	 */
	public int addRow() {
		// The index is taken before the append, so on a set of 3 rows it returns 3.
		int index = size();
		initRows();
		// initChangedRows runs before the appends so it pads with nulls to the old size; the two
		// appends then keep rows and changedRows the same length.
		initChangedRows();

		rows.add(null);
		changedRows.add(null);
		return index;
	}

	/**
	 * @return true, если строка только что вставлена и еще не commit-нута
	 */
	public boolean isRowNew(int rowind) {
		// Stays true until commit gives the row its array.
		return rows.get(rowind) == null;
	}

	/**
	 * Each Row holds only an index and reads through this set, so it sees later edits; after sort
	 * it refers to whatever row then sits at that position.
	 */
	public List<Row> getRows() {
		int size = size();
		List<Row> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			list.add(new Row(i));
		}
		return list;
	}

	/**
	 * @return строку или null в случае некорректного индекса
	 */
	public Row getRow(int index) {
		int size = size();
		// Only the upper bound is tested: an index at or past size() gives null.
		if (index < size) {
			return new Row(index);
		}

		return null;
	}

	// ==================== Устаноовка значений по индексу строки и имени поля ==============================

	public void setValue(int rowind, String fieldName, Object o) {
		// Accepts table field names only, not aliases, because checkFieldName and getFieldIndex
		// use the name map while getValue by name also tries aliases; for a column selected as
		// full_name AS fn, getValue(0, "fn") works but setValue(0, "fn", x) throws.
		checkFieldName(fieldName);
		setValue(rowind, getFieldIndex(fieldName), o);
	}

	/**
	 * Writes row 0, which must already exist, for example after addRow on an empty set.
	 */
	public void setValue(String fieldName, Object o) {
		setValue(0, fieldName, o);
	}

	public void setString(int rowind, String fieldName, String o) {
		setValue(rowind, fieldName, o);
	}

	public void setInteger(int rowind, String fieldName, Integer o) {
		setValue(rowind, fieldName, o);
	}

	public void setLong(int rowind, String fieldName, Long o) {
		setValue(rowind, fieldName, o);
	}

	public void setShort(int rowind, String fieldName, Short o) {
		setValue(rowind, fieldName, o);
	}

	public void setByte(int rowind, String fieldName, Byte o) {
		setValue(rowind, fieldName, o);
	}

	public void setBigDecimal(int rowind, String fieldName, BigDecimal o) {
		setValue(rowind, fieldName, o);
	}

	/**
	 * The text is parsed by the BigDecimal constructor, which accepts 1.5 but rejects 1,5 with
	 * NumberFormatException.
	 */
	public void setBigDecimal(int rowind, String fieldName, String number) {
		setValue(rowind, fieldName, new BigDecimal(number));
	}

	public void setDate(int rowind, String fieldName, Date o) {
		setValue(rowind, fieldName, o);
	}

	public void setSqlDate(int rowind, String fieldName, java.sql.Date o) {
		setValue(rowind, fieldName, o);
	}

	public void setLocalDate(int rowind, String fieldName, LocalDate o) {
		setValue(rowind, fieldName, o);
	}

	public void setLocalDateTime(int rowind, String fieldName, LocalDateTime o) {
		setValue(rowind, fieldName, o);
	}

	public void setTimestamp(int rowind, String fieldName, Timestamp o) {
		setValue(rowind, fieldName, o);
	}

	public void setTimestamp(int rowind, String fieldName, java.sql.Date o) {
		// The date is stored as a Timestamp with the same milliseconds, so later reads go through
		// the Timestamp branches of the getters; a null date throws NullPointerException here
		// instead of storing null.
		setValue(rowind, fieldName, new Timestamp(o.getTime()));
	}

	public void setTimestamp(int rowind, String fieldName, Date o) {
		setValue(rowind, fieldName, new Timestamp(o.getTime()));
	}

	public void setTimestampNow(int rowind, String fieldName) {
		setValue(rowind, fieldName, new Timestamp(System.currentTimeMillis()));
	}

	public void setTimestampBegOfDay(int rowind, String fieldName) {
		setValue(rowind, fieldName, new Timestamp(DateConverter.truncateTo000000(System.currentTimeMillis()).getTime()));
	}

	public void setString(String fieldName, String o) {
		setValue(fieldName, o);
	}

	public void setInteger(String fieldName, Integer o) {
		setValue(fieldName, o);
	}

	public void setLong(String fieldName, Long o) {
		setValue(fieldName, o);
	}

	public void setShort(String fieldName, Short o) {
		setValue(fieldName, o);
	}

	public void setByte(String fieldName, Byte o) {
		setValue(fieldName, o);
	}

	public void setBigDecimal(String fieldName, BigDecimal o) {
		setValue(fieldName, o);
	}

	public void setBigDecimal(String fieldName, String number) {
		setValue(fieldName, new BigDecimal(number));
	}

	public void setDate(String fieldName, Date o) {
		setValue(fieldName, o);
	}

	public void setSqlDate(String fieldName, java.sql.Date o) {
		setValue(fieldName, o);
	}

	public void setLocalDate(String fieldName, LocalDate o) {
		setValue(fieldName, o);
	}

	public void setLocalDateTime(String fieldName, LocalDateTime o) {
		setValue(fieldName, o);
	}

	public void setTimestamp(String fieldName, Timestamp o) {
		setValue(fieldName, o);
	}

	public void setTimestamp(String fieldName, java.sql.Date o) {
		setValue(fieldName, new Timestamp(o.getTime()));
	}

	public void setTimestamp(String fieldName, Date o) {
		setValue(fieldName, new Timestamp(o.getTime()));
	}

	// ==================== Получение значений по индексу строки и имени поля ==============================

	public Object getValue(int rowind, String fieldName) {
		if (fieldName != null) {
			// Aliases are tried before field names, so if one column's alias equals another
			// column's field name, the aliased column wins.
			if (isAliasExist(fieldName)) {
				return getValue(rowind, getAliasIndex(fieldName));
			} else if (isFieldExist(fieldName)) {
				return getValue(rowind, getFieldIndex(fieldName));
			}
		}
		// A null or unknown name throws; the Map methods catch this and report the key as absent.
		throw new IllegalStateException("Unknovn fieldName: " + fieldName);
	}

	public String getString(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		// The typed getters check the stored class and do not convert: a Long value read with
		// getInteger throws, while null passes through as null.
		if (!(value instanceof String)) {
			throw new IllegalStateException("Type of " + fieldName + " is not String");
		}
		return (String) value;
	}

	public Integer getInteger(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Integer)) {
			throw new IllegalStateException("Type of " + fieldName + " is not Integer");
		}
		return (Integer) value;
	}

	public Long getLong(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Long)) {
			throw new IllegalStateException("Type of " + fieldName + " is not Long");
		}
		return (Long) value;
	}

	public Short getShort(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Short)) {
			throw new IllegalStateException("Type of " + fieldName + " is not Short");
		}
		return (Short) value;
	}

	public Byte getByte(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Byte)) {
			throw new IllegalStateException("Type of " + fieldName + "is not Byte");
		}
		return (Byte) value;
	}

	public BigDecimal getBigDecimal(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof BigDecimal)) {
			throw new IllegalStateException("Type of " + fieldName + "is not BigDecimal");
		}
		return (BigDecimal) value;
	}

	public Number getNumber(int rowind, String fieldName) {
		// Unlike the other getters, this returns null on an empty set instead of reaching
		// getValue, and it accepts any Number subclass, so Integer, Long and BigDecimal values all
		// pass.
		if (size()==0) {
			return null;
		}
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (!(value instanceof Number)) {
			throw new IllegalStateException("Type of " + fieldName + " is not Number");
		}
		return (Number) value;
	}

	public Number getNumber(String fieldName) {
		return getNumber(0, fieldName);
	}

	public Date getUtilDate(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		// Timestamp and java.sql.Date are tested before Date because both extend it; they become
		// plain Date objects with the same milliseconds, which drops Timestamp precision below a
		// millisecond.
		if (value instanceof Timestamp) {
			return new Date(((Timestamp) value).getTime());
		}
		if (value instanceof java.sql.Date) {
			return new Date(((java.sql.Date) value).getTime());
		}
		if (value instanceof LocalDateTime) {
			return DateUtils.localDateTimeToDate((LocalDateTime) value);
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		throw new IllegalStateException("Type of " + fieldName + " is not Date");
	}

	public LocalDate getLocalDate(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		// Subclasses again come before Date, so a java.sql.Date goes through its own toLocalDate
		// rather than DateUtils.
		if (value instanceof LocalDate) {
			return (LocalDate) value;
		}
		if (value instanceof LocalDateTime) {
			return ((LocalDateTime) value).toLocalDate();
		}
		if (value instanceof Timestamp) {
			return ((Timestamp) value).toLocalDateTime().toLocalDate();
		}
		if (value instanceof java.sql.Date) {
			return ((java.sql.Date) value).toLocalDate();
		}
		if (value instanceof Date) {
			return DateUtils.dateToLocalDate((Date) value);
		}
		throw new IllegalStateException("Type of " + fieldName + " is not LocalDate");
	}

	public LocalDateTime getLocalDateTime(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		if (value instanceof LocalDateTime) {
			return (LocalDateTime) value;
		}
		if (value instanceof LocalDate) {
			// A bare date becomes the start of that day, at 00:00.
			return LocalDateTime.of((LocalDate) value, LocalTime.MIN);
		}
		if (value instanceof Timestamp) {
			return ((Timestamp) value).toLocalDateTime();
		}
		if (value instanceof java.sql.Date) {
			return DateUtils.dateToLocalDateTime((java.sql.Date) value);
		}
		if (value instanceof Date) {
			return DateUtils.dateToLocalDateTime((Date) value);
		}
		throw new IllegalStateException("Type of " + fieldName + " is not LocalDateTime");
	}

	public java.sql.Date getSqlDate(int rowind, String fieldName) {
		Object value = getValue(rowind, fieldName);
		if (value == null) {
			return null;
		}
		// Takes the same values as getUtilDate, a java.sql.Date from a DATE column among them.
		return new java.sql.Date(getUtilDate(rowind, fieldName).getTime());
	}

	public String getString(String fieldName) {
		return getString(0, fieldName);
	}

	public Integer getInteger(String fieldName) {
		return getInteger(0, fieldName);
	}

	public Long getLong(String fieldName) {
		return getLong(0, fieldName);
	}

	public Short getShort(String fieldName) {
		return getShort(0, fieldName);
	}

	public Byte getByte(String fieldName) {
		return getByte(0, fieldName);
	}

	public BigDecimal getBigDecimal(String fieldName) {
		return getBigDecimal(0, fieldName);
	}

	public Date getUtilDate(String fieldName) {
		return getUtilDate(0, fieldName);
	}

	public java.sql.Date getSqlDate(String fieldName) {
		return getSqlDate(0, fieldName);
	}

	// ==============================================================================

	/**
	 * Сортирует данные по полю; набор данных не должен содержать изменений
	 * 
	 * @param fieldName
	 *        - имя поля, по которому сортировать
	 */
	public void sort(String fieldName) {
		sort(fieldName, false);
	}

	/**
	 * Сортирует данные по полю; набор данных не должен содержать изменений
	 * 
	 * @param fieldName
	 *        - имя поля, по которому сортировать
	 * @param desc
	 *        - порядок сортировки: true - по убыванию, false - по возрастанию
	 */
	public void sort(String fieldName, boolean desc) {
		// Sorts by table field name, not alias, as checkFieldName requires.
		checkFieldName(fieldName);
		sort(getFieldIndex(fieldName), desc);
	}

	/**
	 * Сортирует данные по colind; набор данных не должен содержать изменений
	 * 
	 * @param colind
	 *        - номер поля сортировки
	 */
	public void sort(int colind) {
		sort(colind, false);
	}

	/**
	 * Сортирует данные по colind; набор данных не должен содержать изменений
	 * 
	 * @param colind
	 *        - номер поля сортировки
	 * @param desc
	 *        - порядок сортировки: true - по убыванию, false - по возрастанию
	 */
	public void sort(final int colind, final boolean desc) {
		// An empty or uninitialised set has nothing to sort and returns here even when edits are
		// pending.
		if ((rows == null) || rows.isEmpty()) {
			return;
		}
		// Pending edits are indexed by row position, so reordering rows alone would attach them to
		// other rows; commit first.
		if (changedRows != null) {
			throw new IllegalStateException("RowSet already changed");
		}
		// Collections.sort is stable, so rows with equal keys keep their order; a null row sorts
		// first when ascending and last when descending.
		Collections.sort(rows, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
				if (o1 == null && o2 == null) {
					return 0;
				} else if (o1 == null) {
					return desc ? 1 : -1;
				} else if (o2 == null) {
					return desc ? -1 : 1;
				} else {
					// The column value is cast to Comparable, so the column must hold comparable
					// values; the direction is passed on to ObjectUtil.compareObjects.
					return ObjectUtil.compareObjects((Comparable) o1[colind], o2[colind], desc);
				}
			}
		});
	}

	/**
	 * Special format of string
	 * @param delimiter - delimiter od cell
	 * @param header - add a line with field names
	 * @return string val of record set
	 */
	public String toCsv(String delimiter, boolean header) {
		PVNStringBuilder sb = new PVNStringBuilder(delimiter);
		if (header) {
			// add field names
			for (String fldName : getFieldNames()) {
				sb.d(fldName);
			}
			sb.dr().ln();
		}

		// Numbers are written with a comma as decimal separator, no grouping and at most eight
		// fraction digits rounded half up: 1234.5 gives 1234,5 and 2.0 gives 2.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator(',');
		DecimalFormat df = new DecimalFormat("0.########", dfs);
		df.setParseBigDecimal(true);
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Date-typed values are written as year-month-day and 24-hour time to the second.
		SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// add values
		for (int rowind = 0; rowind < size(); rowind++) {
			// Values come from getValue, so pending edits are exported.
			for (int colind = 0; colind < getFieldCount(); colind++) {
				String str = "";
				Object value = getValue(rowind, colind);
				if (value == null) {
					str = "";
				} else {
					// The format is chosen by the column's declared type, not by the value's
					// class; Timestamp and java.sql.Date columns count as Date.
					Class<?> type = getType(colind);
					if (Number.class.isAssignableFrom(type)) {
						str = df.format(value);
					} else if (Date.class.isAssignableFrom(type)) {
						str = dtf.format(value);
					} else {
						str = value.toString();
					}
				}
				sb.d(str);
			}
			sb.dr().ln();
		}

		return sb.toString();
	}

	public void cloneMetaData(QueryRowSet qrs) {
		// Fields are appended through addField, so calling this on a set that already has columns
		// adds the copies after them.
		setMainTable(qrs.getMainTable());
		int fieldCount = qrs.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			addField(qrs.getFieldTable(i), qrs.getName(i), qrs.getAlias(i), qrs.getType(i));
		}
	}

	public void cloneData(QueryRowSet qrs) {
		// Copies the source's current values, its pending edits included, into new rows, then
		// commits, which also commits any edits already pending here.
		int extRowCnt = qrs.size();
		// The column count comes from this set, so the source must have at least as many columns.
		int colCnt = getFieldCount();
		for (int i = 0; i < extRowCnt; i++) {
			int newRowInd = addRow();
			for (int j = 0; j < colCnt; j++) {
				setValue(newRowInd, j, qrs.getValue(i, j));
			}
		}
		commit();
	}

	private void initMetadata(int columnCount) {
		// Only missing containers are created and existing ones keep their content, which is why
		// populate clears first.
		if (fieldAliases == null) {
			fieldAliases = new ArrayList<String>(columnCount);
		} else {
			fieldAliases.ensureCapacity(columnCount);
		}
		if (fieldNames == null) {
			fieldNames = new ArrayList<String>(columnCount);
		} else {
			fieldNames.ensureCapacity(columnCount);
		}
		if (fieldTables == null) {
			fieldTables = new ArrayList<String>(columnCount);
		} else {
			fieldTables.ensureCapacity(columnCount);
		}
		if (fieldTypes == null) {
			fieldTypes = new ArrayList<Class<?>>(columnCount);
		} else {
			fieldTypes.ensureCapacity(columnCount);
		}
		if (aliasIndexMap == null) {
			aliasIndexMap = new HashMap<String, Integer>(columnCount);
		}
		if (fieldIndexMap == null) {
			fieldIndexMap = new HashMap<String, Integer>(columnCount);
		}
	}

	private void initRows() {
		if (rows == null) {
			rows = new ArrayList<Object[]>();
		}
	}

	private void initChangedRows() {
		if (changedRows == null) {
			int newSize = size();
			changedRows = new ArrayList<Object[]>(newSize);
			// One null per row keeps positions aligned with rows.
			for (int i = 0; i < newSize; i++) {
				changedRows.add(null);
			}
		}
	}

	private void checkFieldName(String fieldName) {
		if ((fieldName == null) || !isFieldExist(fieldName)) {
			throw new IllegalStateException("Unknovn fieldName: " + fieldName);
		}
	}

	@Override
	public boolean containsKey(Object key) {
		// The Map methods of the set itself view row 0; a key counts as present only when its
		// value there is non-null, and an unknown name is reported as absent rather than thrown.
		if (key instanceof String) {
			try {
				Object val = getValue(0, (String) key);
				return val != null;
			} catch (IllegalStateException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean containsValue(Object value) {
		for (int i = 0; i < getFieldCount(); i++) {
			Object val = getValue(0, i);
			if (val != null && val.equals(value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		Set<java.util.Map.Entry<String, Object>> set = new HashSet<>();
		// Keys are aliases and null values are left out, so entrySet can be smaller than keySet.
		for (String name : getFieldAliases()) {
			Object val = getValue(0, name);
			if (val != null) {
				set.add(new QRSRowEntrySet<String, Object>(name, val));
			}
		}
		return set;
	}

	@Override
	public Object get(Object key) {
		if (key instanceof String) {
			try {
				return getValue(0, (String) key);
			} catch (IllegalStateException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public Set<String> keySet() {
		Set<String> set = new HashSet<>();
		// Holds every alias, including those whose value is null.
		for (String name : getFieldAliases()) {
			set.add(name);
		}
		return set;
	}

	@Override
	public Object put(String key, Object value) {
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {

	}

	@Override
	public Object remove(Object key) {

		return null;
	}

	@Override
	public Collection<Object> values() {
		// Walks columns by index and skips nulls.
		Collection<Object> vals = new ArrayList<>();
		for (int i = 0; i < getFieldCount(); i++) {
			Object val = getValue(0, i);
			if (val != null) {
				vals.add(val);
			}
		}
		return vals;
	}

	/**
	 * A view of one row by position: reads go through the enclosing set's getValue, so pending
	 * edits are visible, and its Map methods behave like the set's own but on this index.
	 */
	public class Row implements Map<String, Object> {

		private final int index;

		public Row(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public String getString(String fieldName) {
			return QueryRowSet.this.getString(index, fieldName);
		}

		public Integer getInteger(String fieldName) {
			return QueryRowSet.this.getInteger(index, fieldName);
		}

		public Long getLong(String fieldName) {
			return QueryRowSet.this.getLong(index, fieldName);
		}

		public Short getShort(String fieldName) {
			return QueryRowSet.this.getShort(index, fieldName);
		}

		public Byte getByte(String fieldName) {
			return QueryRowSet.this.getByte(index, fieldName);
		}

		public BigDecimal getBigDecimal(String fieldName) {
			return QueryRowSet.this.getBigDecimal(index, fieldName);
		}

		public Date getUtilDate(String fieldName) {
			return QueryRowSet.this.getUtilDate(index, fieldName);
		}

		public Number getNumber(String fieldName) {
			return QueryRowSet.this.getNumber(index, fieldName);
		}

		// implementation of Map

		@Override
		public boolean containsKey(Object key) {
			if (key instanceof String) {
				try {
					Object val = QueryRowSet.this.getValue(index, (String) key);
					return val != null;
				} catch (IllegalStateException e) {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public boolean containsValue(Object value) {
			for (int i = 0; i < QueryRowSet.this.getFieldCount(); i++) {
				Object val = QueryRowSet.this.getValue(index, i);
				if (val != null && val.equals(value)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Set<java.util.Map.Entry<String, Object>> entrySet() {
			Set<java.util.Map.Entry<String, Object>> set = new HashSet<>();
			for (String name : QueryRowSet.this.getFieldAliases()) {
				Object val = QueryRowSet.this.getValue(index, name);
				if (val != null) {
					set.add(new QRSRowEntrySet<String, Object>(name, val));
				}
			}
			return set;
		}

		@Override
		public Object get(Object key) {
			if (key instanceof String) {
				try {
					return QueryRowSet.this.getValue(index, (String) key);
				} catch (IllegalStateException e) {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public Set<String> keySet() {
			Set<String> set = new HashSet<>();
			for (String name : QueryRowSet.this.getFieldAliases()) {
				set.add(name);
			}
			return set;
		}

		@Override
		public Object put(String key, Object value) {
			return null;
		}

		@Override
		public void putAll(Map<? extends String, ? extends Object> m) {
		}

		@Override
		public Object remove(Object key) {
			return null;
		}

		@Override
		public Collection<Object> values() {
			Collection<Object> vals = new ArrayList<>();
			for (int i = 0; i < QueryRowSet.this.getFieldCount(); i++) {
				Object val = QueryRowSet.this.getValue(index, i);
				if (val != null) {
					vals.add(val);
				}
			}
			return vals;
		}

		@Override
		public void clear() {
		}

		@Override
		public boolean isEmpty() {
			// Size and emptiness count non-null values, not fields, so a row whose values are all
			// null is empty.
			return values().size() < 1;
		}

		@Override
		public int size() {
			return values().size();
		}

	}

	/**
	 * Key-value pair used by the entrySet methods; setValue changes only this pair, not the row
	 * set, and with no equals or hashCode overrides the sets hold entries by identity.
	 */
	public final class QRSRowEntrySet<K, V> implements Entry<K, V> {

		private final K key;
		private V value;

		public QRSRowEntrySet(K key, V value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			return value;
		}

		@Override
		public V setValue(V value) {
			V old = this.value;
			this.value = value;
			return old;
		}

	}
}
