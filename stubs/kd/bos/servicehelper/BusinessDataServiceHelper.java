/*
 * Stand-in of the platform: loads whole data entities from the in-memory store.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(Object[] pkValues, DynamicObjectType type) {
        return Arrays.stream(pkValues).map(id -> MemoryStore.load(type.getName(), id)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    /** Gives whole objects; the selected properties are all there among the rest. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }
}
