/*
 * Stand-in of the platform: runs an operation of an entity through the plug-ins that the settings
 * file registers for it, in this order: validators (any message fails the result and stops it);
 * before-process; for delete, removal of the rows, a parent left with no child becoming a leaf;
 * process; for save, storing of the data entities; before-commit; after-process.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

    /**
     * The option is ignored in this stub, unlike the platform, where operation options change how
     * an operation runs.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        String plugInNames = EntityMetadataCache.getOperationPlugIns(entityNumber, operationKey);
        if (plugInNames == null) {
            throw new KDException("operation " + operationKey + " of " + entityNumber + " is not registered");
        }
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String name : plugInNames.split(",")) {
            if (!name.trim().isEmpty()) {
                AbstractOperationServicePlugIn plugIn = newPlugIn(name.trim());
                plugIn.setOperationResult(result);
                plugIns.add(plugIn);
            }
        }
        Arrays.stream(dataEntities).forEach(MemoryStore::giveId);
        List<ExtendedDataEntity> extendedDataEntities = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).collect(Collectors.toList());
        plugIns.forEach(p -> p.validate(extendedDataEntities.toArray(new ExtendedDataEntity[0])));
        if (result.isSuccess()) {
            plugIns.forEach(p -> p.beforeProcess(extendedDataEntities));
            if ("delete".equals(operationKey)) {
                delete(entityNumber, dataEntities);
            }
            plugIns.forEach(p -> p.process(dataEntities));
            if ("save".equals(operationKey)) {
                SaveServiceHelper.save(dataEntities);
            }
            plugIns.forEach(p -> p.beforeCommit(dataEntities));
            plugIns.forEach(p -> p.afterProcess(dataEntities));
        }
        // This stub prints a line for each operation to standard output, which the platform's
        // executeOperate does not do.
        System.out.println("operation " + operationKey + " on " + entityNumber + ": " + dataEntities.length
                + " data entities, success " + result.isSuccess());
        return result;
    }

    private static AbstractOperationServicePlugIn newPlugIn(String className) {
        try {
            return (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("plug-in " + className + " cannot be created: " + e);
        }
    }

    private static void delete(String entityNumber, DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.delete(entityNumber, dataEntity.getPkValue());
        }
        for (DynamicObject dataEntity : dataEntities) {
            Object parentId = dataEntity.get("parent.id");
            if (parentId != null && !QueryServiceHelper.exists(entityNumber, new QFilter[]{new QFilter("parent", "=", parentId)})) {
                for (DynamicObject parent : BusinessDataServiceHelper.load(new Object[]{parentId}, dataEntity.getDataEntityType())) {
                    parent.set("isleaf", true);
                    MemoryStore.save(parent);
                }
            }
        }
    }
}
