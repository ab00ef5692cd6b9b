/*
 * Stand-in of the platform: the database, in memory. Rows per entity, each a copy of what was saved
 * with a reference held as its id; loading gives fresh whole objects, references loaded as objects.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<Object, Map<String, Object>>> ROWS = new HashMap<>();
    /**
     * Ids here come from a plain counter, the first being 100001, unlike the platform, which
     * generates its long ids through its own id service.
     */
    private static long lastId = 100000L;

    public static void giveId(DynamicObject object) {
        if (object.getPkValue() == null) {
            object.set("id", ++lastId);
        }
    }

    public static void save(DynamicObject object) {
        giveId(object);
        Map<String, Object> row = new LinkedHashMap<>();
        object.getValues().forEach((k, v) -> row.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v));
        rows(object.getDataEntityType().getName()).put(object.getPkValue(), row);
    }

    public static void delete(String entityName, Object id) {
        rows(entityName).remove(id);
    }

    public static DynamicObject load(String entityName, Object id) {
        Map<String, Object> row = rows(entityName).get(id);
        if (row == null) {
            return null;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObject object = new DynamicObject(type);
        row.forEach((k, v) -> {
            String referenced = type.getReferencedEntity(k);
            object.set(k, referenced == null || v == null ? v : load(referenced, v));
        });
        return object;
    }

    public static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> row : rows(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                found.add(load(entityName, row.get("id")));
            }
        }
        return found;
    }

    private static Map<Object, Map<String, Object>> rows(String entityName) {
        return ROWS.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }
}
