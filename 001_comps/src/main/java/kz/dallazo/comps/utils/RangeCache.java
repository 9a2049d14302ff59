package kz.dallazo.comps.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Используется для экономного хранения прочитанных данных.
 * <p>
 * Пакет в последовательном порядке дополняется, повтороно запрошенный кусок пакета возвращается из кэша.
 * Сам кэш может иметь разрывы, если запрошенный кусок пакета захватывает кусоки, которые ещё не получены.
 * Если не все требуемые данные прочитаны, то клиенты могут запросить чтение с учётом этого.
 *
 * @param <T> тип сркжаимого списка
 */
public class RangeCache<T> {
    /**
     * Kept sorted by beg, and add() relies on that when looking for its insert position and the
     * first and last ranges to merge. Each range's list holds end-beg+1 items, with index 0 at
     * beg.
     */
    protected LinkedList<Range<T>> cache = new LinkedList<>();
    /**
     * Shared scratch list that both add() and find() clear and refill, so one instance must not be
     * used from several threads or re-entered.
     */
    protected List<Range<T>> relevant = new ArrayList<>();

    /**
     * Очищает хранилище. Рекомендуется вызвыть при обновлении данных.
     */
    public void clean() {
        // Only cache is cleared; relevant is reset at the start of each add() or find() anyway.
        cache.clear();
    }

    /**
     * Добавляет новый диапазон данных в кэш.
     */
    public void add(int beg, int end, List<T> list) {
        if (cache.isEmpty()) {
            //Этот код сработает если кэш пуст.
            cache.add(new Range<T>(beg, end, list));
        } else {
            //Этот код сработает, если в кэше уже что-то есть.
            //Нужно проверить, нужно ли объединять кусоки.
            int mBeg = beg-1;
            // Widening by one on each side makes adjacent ranges count as relevant, so [0,4] and a
            // new [5,9] are merged into [0,9] instead of being stored as two ranges.
            int mEnd = end+1;
            //Ищем все пересекающиеся или примыкающие диапазоны.
            relevant.clear();
            for (Range<T> range: cache) {
                //Пропускаем диапазоны, которые не пересекаются с новым и не примыкают к нему.
                if (range.getEnd() < mBeg || range.getBeg() > mEnd) {
                    continue;
                }
                relevant.add(range);
            }
            if (relevant.isEmpty()) {
                //В этом случае нужно добавить диапазон в виде нового объекта.
                //Мы добавим этот объект в список, но сначала нужно определить его положение.
                int size = cache.size();
                int last = size - 1;
                // Inserts before the first range that starts after beg. Otherwise the range is
                // appended at the end, which happens only when the loop reaches the last index;
                // the cache is non-empty here, so last is at least 0.
                for (int i = 0; i < cache.size(); i++) {
                    if (beg < cache.get(i).getBeg()) {
                        //Если начало нового диапазона меньше чем начало текущего диапазона в списке.
                        cache.add(i, new Range<>(beg, end, list));
                        return;
                    } else if (i == last) {
                        cache.addLast(new Range<>(beg, end, list));
                    }
                }
            } else {
                // The same range serves as both first and last, so its head and tail around the
                // new data are both kept.
                if (relevant.size() == 1) {
                    //В этом случае нужно слить два диапазона в один.
                    processAddMulty(beg, end, relevant.get(0), relevant.get(0), list);
                } else {
                    // Merged data is written into the first relevant range. The others are removed
                    // because their items are now copied into it, and because cache is sorted,
                    // relevant comes out in order from first to last.
                    processAddMulty(beg, end, relevant.get(0), relevant.get(relevant.size() -1), list);
                    //Удаляем лишние диапазоны из кэша.
                    cache.removeAll(relevant.subList(1, relevant.size()));
                }
            }
        }
    }

    /**
     * Этот код попытается вернуть для запрашиваемого диапазона список данных.
     * <li>Если диапазон полностью совпадает с кэшом, то вернётся список с исходным объектом.
     * <li>Если диапазон полностью вложен в кэш, то вернётся новый объект, на подмножество кэша (subList).
     * <li>Если же диапазон захватывает несколько диапазонов с разрывами, то вернётся неполный результат с отсутствующими частями.
     *
     * @see FindResult#getAbsentParts() Если в результате были промежутки, то их массив будет находиться в свойстве
     *
     * @param beg нижняя граница диапазона
     * @param end верхняя граница диапазона
     * @return Не содержит null.
     */
    public FindResult<T> find(int beg, int end) {
        FindResult<T> result = null;
        relevant.clear();
        for (Range<T> range: cache) {
            int rBeg = range.getBeg();
            int rEnd = range.getEnd();
            if (beg == rBeg && end == rEnd) {
                //В этом случае в кэше есть все что нужно без сортировки.
                result = new FindResult<>(range.getList());
                break;
            } else if (beg == rBeg && end < rEnd) {
                //В этом случае начало совпадает, но в кэше данных больше чем надо.
                result = new FindResult<>(range.getList().subList(0, (end - beg)+1));
                break;
            } else if (beg > rBeg && end == rEnd) {
                //В этом случае конец совпадает, но есть данные которые до начала.
                result = new FindResult<>(range.getList().subList(beg - rBeg, (rEnd - rBeg) +1));
                break;
            } else if (beg > rBeg && end < rEnd) {
                //В этом случае у нас получился вложенный кэш.
                result = new FindResult<>(range.getList().subList(beg - rBeg, (end - rBeg) +1));
                break;
            } else if (rEnd >= beg && rBeg <= end) {
                //В этом случае текущий диапазон нас захватывает, но есть лишние данные.
                relevant.add(range);
            }
        }
        /*
        Если мы дошли до этого места без результата, то мы не смогли прочитать целевой диапазон из кэша.
        Тут нужно понимать что:
        - Если есть хоть один важный диапазон, то нужно дополнить результат недостающими элементами.
        - Если нет ни одного диапазона, то требуется промежуток целиком.
        */
        if (result == null && !relevant.isEmpty()) {
            //Этот код сработает если мы нашли хоть какие-то диапазоны которые задеты.
            result = new FindResult<>();
            int size = relevant.size();
            int last = size - 1;
            // Start of the next gap, set to one past the previous range's end. With ranges [0,4]
            // and [8,9] and a query [2,12], the result is gaps [5,7] and [10,12].
            int gapBeg = -1;
            for (int i = 0; i < size; i++) {
                Range<T> range = relevant.get(i);
                //Начало текущего диапазона.
                int rBeg = range.getBeg();
                //Конец текущего диапазона.
                int rEnd = range.getEnd();
                // This branch is only entered when beg or end is outside a single range, so
                // relevant ranges are ordered and overlap the query.
                if (i == 0 && beg < rBeg) {
                    //Если начало диапазона меньше чем нижняя граница первого захвачвтываемого диапазона.
                    result.addAbsentPart(beg, rBeg-1);
                }
                if (i != 0) {
                    //Если это не первый диапазон (его мы обработали выше)
                    result.addAbsentPart(gapBeg, rBeg-1);
                }
                if (i == last && end > rEnd) {
                    //Это последний диапазон с разрывом?
                    //Тогда мы добавим разрыв с последним диапазоном.
                    result.addAbsentPart(rEnd+1, end);
                }
                gapBeg = rEnd+1;
            }
        }
        /*
        Если мы дошли до этого места то мы ничего не смогли прочитать из кэша и не нашли ни одного пересекающегося диапазона.
        В этом случае мы отдаём неполный результат с одним отсутствующим диапазоном.
        */
        if (result == null) {
            result = new FindResult<>();
            result.addAbsentPart(beg, end);
        }
        return result;
    }

    /**
     * Вернёт количество объектов в кеше.
     */
    public int size() {
        return cache.size();
    }

    /**
     * Этот метод заменит данные в существующем кэше.
     * <li>Если диапазоны полностью совпадают, то заменяем просто список.
     * <li>Если новый диапазон начинается сразу после текущего, т.е. это прошлый диапазон +1, то дополняем список.
     */
    @Deprecated
    private void processAddOne(int beg, int end, Range<T> one, List<T> list) {
        int rbeg = one.getBeg();
        int rend = one.getEnd();

        if (beg == rend+1) {
            //В этом случае мы считаем что можно объединить данные.
            one.setEnd(end);
            one.getList().addAll(list);
        } else if (beg == rbeg && end == rend) {
            //В этом случае мы можем просто заменить лист на более свежий - его длинна гарантировано будет корректной.
            one.setList(list);
        } else if (beg <= rbeg && end >= rend) {
            //В этом случае мы можем просто заменить лист на более свежий - его длинна гарантировано будет корректной.
            one.setBeg(beg);
            one.setEnd(end);
            one.setList(list);
        } else if (end == rbeg -1) {
            //Случай когда добавлеяются данные в начало.
            one.setBeg(beg);
            list.addAll(one.getList());
            one.setList(list);
        } else if (beg > rbeg && beg <= rend && end >= rend ) {
            //Этот метод сработает если новый диапазон начинается до конца текущего и заканчивается позже его конца.
            one.setEnd(end);
            List<T> tmpList = new ArrayList<>();
            tmpList.addAll(one.getList().subList(0, beg-rbeg));
            tmpList.addAll(list);
            one.setList(tmpList);
        } else if (end < rend && end >= rbeg && beg <= rbeg) {
            //Этот метод сработает если новый диапазон включается в диапазон текущего начиная с его начала.
            one.setBeg(beg);
            list.addAll(one.getList().subList(end-rbeg+1, rend-rbeg+1));
            one.setList(list);
        } else if (beg > rbeg && end < rend) {
            //Этот метод сработает если новый диапазон включается в диапазон текущего.
            List<T> curList = one.getList();
            for (int i = 0, j = beg-rbeg; i < list.size(); i++, j++) {
                curList.set(j, list.get(i));
            }
        }
    }

    private void processAddMulty(int beg, int end, Range<T> first, Range<T> last, List<T> list) {
        int newBeg = -1;
        int newEnd = -1;
        List<T> newList = null;

        int fBeg = first.getBeg();
        int fEnd = first.getEnd();

        // New data that starts right after first keeps first's items before the new list. Note
        // that first also satisfies beg > fBeg, so the order of these branches matters.
        if (beg == fEnd+1) {
            //Этот случай в том случае если новый диапазон начинается тут-же.
            newBeg = fBeg;
            newList = new ArrayList<>(first.getList());
            newList.addAll(list);
        } else if (beg <= fBeg) {
            //Этот метод сработает если новый диапазон начинается до начала текущего или в том же месте. (ok)
            newBeg = beg;
            newList = new ArrayList<>(list);
        } else if (beg > fBeg && beg <= fEnd) {
            //если новый диапазон начинается до конца текущего и после начала.
            newBeg = fBeg;
            newList = new ArrayList<>();
            // Keeps first's items before beg and then lets the new list overwrite the overlap.
            // With first [0,9] and a new [5,12], this keeps items 0..4.
            newList.addAll(first.getList().subList(0, beg-fBeg));
            newList.addAll(list);
        }

        int lBeg = last.getBeg();
        int lEnd = last.getEnd();

        if (end == lBeg -1) {
            //Новый диапазон заканчивается там где начинается текущий.
            newEnd = lEnd;
            // New data that ends right before last takes all of last's items. When first and last
            // are the same range this case cannot happen, because the range was matched as
            // overlapping or adjacent before.
            newList.addAll(last.getList());
        } else if (end >= lEnd) {
            //Новый диапазон заканчивается не раньше конца текущего.
            newEnd = end;
        } else if (end < lEnd && end >= lBeg) {
            //Новый диапазон заканчивается внутри текущего - добавляем его хвост.
            newEnd = lEnd;
            List<T> tmpList = last.getList();
            // Keeps last's items after end. With last [10,19] and end 14, this appends the items
            // for 15..19.
            newList.addAll(tmpList.subList(end-lBeg+1, tmpList.size()));
        }
        // Every combination of the new range and its neighbours must set all three values;
        // otherwise an unexpected layout throws instead of silently storing a wrong range.
        if (newBeg < 0 || newEnd < 0 || newList == null) {
            throw new IllegalStateException("Unsupported state during range addition");
        }
        first.setBeg(newBeg);
        first.setEnd(newEnd);
        first.setList(newList);
    }

    public static class Range<T> {
        private int beg;
        private int end;
        private List<T> list;

        public Range(int beg, int end) {
            this.beg = beg;
            this.end = end;
        }

        public Range(int beg, int end, List<T> list) {
            this(beg, end);
            this.list = list;
        }

        public int getBeg() {
            return beg;
        }

        public void setBeg(int beg) {
            this.beg = beg;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }

    public static class FindResult<T> {
        /**
         * true only for the list constructor; the no-argument constructor marks the result
         * incomplete, with list left null and the gaps in absentParts.
         */
        private boolean complete = true;
        private List<T> list;
        private List<Range<T>> absentParts;

        public FindResult(List<T> list) {
            this.list = list;
        }

        public FindResult() {
            complete = false;
        }

        public void addAbsentPart(int beg, int end) {
            getAbsentParts().add(new Range<T>(beg, end));
        }

        public List<T> getList() {
            return list;
        }

        /**
         * Если отдаваемый диапазон полностью покрывает запрашиваемый, то
         * метод возвратит true, иначе - false.
         */
        public boolean isComplete() {
            return complete;
        }

        /**
         * Если отдаваемый диапазон не полностью покрывает запрашиваемый, то
         * метод возвратит список, содержащий отсутствующие диапазоны.
         */
        public List<Range<T>> getAbsentParts() {
            // Created lazily so that complete results allocate nothing; the getter never returns
            // null.
            if (absentParts == null) {
                absentParts = new ArrayList<>();
            }
            return absentParts;
        }
    }
}
