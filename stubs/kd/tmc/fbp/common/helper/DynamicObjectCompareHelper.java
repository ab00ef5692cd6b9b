/*
 * Stand-in of the treasury base layer: compares data entities field by field.
 */
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectCompareHelper {

    /** Each value of the object, a referenced object as its id. */
    public static Map<String, Object> dynamicObj2Map(DynamicObject object) {
        Map<String, Object> map = new HashMap<>();
        object.getValues().forEach((k, v) -> map.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
        return map;
    }

    /** The keys in both maps whose values differ, each with [old value, new value]. */
    public static Map<String, List<Object>> entriesDiffering(Map<String, Object> oldMap, Map<String, Object> newMap) {
        Map<String, List<Object>> diffs = new HashMap<>();
        oldMap.forEach((k, v) -> {
            if (newMap.containsKey(k) && !Objects.equals(v, newMap.get(k))) {
                diffs.put(k, Arrays.asList(v, newMap.get(k)));
            }
        });
        return diffs;
    }
}
