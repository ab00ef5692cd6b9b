/*
 * Stand-in of the platform: the type of an entity, with its reference fields (field -> referenced entity).
 */
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, String> references;

    public DynamicObjectType(String name, Map<String, String> references) {
        this.name = name;
        this.references = references;
    }

    public String getName() {
        return name;
    }

    public String getReferencedEntity(String field) {
        return references.get(field);
    }
}
