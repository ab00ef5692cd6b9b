/*
 * Stand-in of the platform: the entity metadata, read from the settings file entity-metadata.properties
 * (the reference fields of each entity and the plug-ins of each operation).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObjectType;

public class EntityMetadataCache {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entity-metadata.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static DynamicObjectType getDataEntityType(String entityName) {
        String prefix = "ref." + entityName + ".";
        Map<String, String> references = new HashMap<>();
        for (String key : SETTINGS.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                references.put(key.substring(prefix.length()), SETTINGS.getProperty(key));
            }
        }
        return new DynamicObjectType(entityName, references);
    }

    /** The plug-in classes registered for the operation, comma separated; null when it is not registered. */
    public static String getOperationPlugIns(String entityName, String operationKey) {
        return SETTINGS.getProperty("op." + entityName + "." + operationKey);
    }
}
