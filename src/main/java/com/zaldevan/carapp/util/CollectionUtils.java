/*
 * Null-tolerant helpers for checking emptiness, stripping null entries from a map, and comparing
 * maps, sets and single objects. Map value comparison goes through isEqual, which treats two nulls
 * as equal and exactly one null as unequal.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 集合，Map操作的扩展函数
 */
public class CollectionUtils {

    /**
     * 判断集合是否为空
     *
     * @param collection 被判断为集合
     * @return 集合是否为空
     */
    public static boolean isEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断Map是否为空
     * @param map 被判断为Map
     * @return Map是否为空
     */
    public static boolean isEmpty(@Nullable Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 删除Map中的null值
     * @param map Map集合
     * @param <T> key的泛型
     * @param <R> value的泛型
     */
    public static <T, R> void removeNullEntries(@Nullable Map<T, R> map) {
        if (map == null) {
            // 当Map为null的时候不需要进行任何操作
            return;
        }

        Set<Map.Entry<T, R>> entrySet = map.entrySet();
        Iterator<Map.Entry<T, R>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, R> entry = iterator.next();
            // Removing through the iterator instead of the map avoids a
            // ConcurrentModificationException during the walk. An entry goes if either its key or
            // its value is null, so {null=1, a=null, b=2} ends as {b=2}.
            if (entry.getValue() == null || entry.getKey() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * 比较两个Map是否相等
     * @param lhsMap 左侧Map
     * @param rhsMap 右侧Map
     * @return 两个Map是否相等
     */
    public static boolean isMapEqual(@NonNull Map lhsMap, @NonNull Map rhsMap) {
        boolean areEqual = false;
        // Equal sizes, plus every left key being present on the right with an equal value, means
        // the key sets match exactly. Maps of different sizes return false without looking at any
        // entries.
        if (lhsMap.size() == rhsMap.size()) {
            areEqual = true;
            Set lhsKeySet = lhsMap.keySet();

            for (Object key : lhsKeySet) {
                Object lhsValue = lhsMap.get(key);
                // A key missing from rhsMap reads as null, so its presence is checked as well.
                Object rhsValue = rhsMap.get(key);
                if (!rhsMap.containsKey(key) || !isEqual(lhsValue, rhsValue)) {
                    areEqual = false;
                    break;
                }
            }
        }
        return areEqual;
    }

    public static boolean isEqual(Object lhs, Object rhs) {
        boolean isEqual = false;
        if (lhs == rhs) {
            isEqual = true;
        } else if (lhs == null || rhs == null) {
            isEqual = false;
        } else {
            isEqual = lhs.equals(rhs);
        }
        return isEqual;
    }

    /**
     * Only checks that each element of rhs is in lhs, which is enough once the sizes are equal.
     * For example, {1,2} against {2,1} passes, while {1,2} against {1,3} fails on 3.
     */
    public static boolean isSetEqual(Set lhs, Set rhs) {
        boolean areEqual = false;
        if (lhs == rhs) {
            areEqual = true;
        } else if (lhs == null || rhs == null) {
            areEqual = false;
        } else if (lhs.size() != rhs.size()) {
            areEqual = false;
        } else {
            areEqual = true;
            for (Object rhsObj : rhs) {
                if (!lhs.contains(rhsObj)) {
                    areEqual = false;
                    break;
                }
            }
        }
        return areEqual;
    }
}
