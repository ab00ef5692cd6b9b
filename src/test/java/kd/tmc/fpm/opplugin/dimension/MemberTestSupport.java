/*
 * Helpers shared by the member operation tests. They create and save plain entities, build unsaved
 * Org members, run an operation on fpm_member, reload a member from the store and read its change
 * records.
 */
package kd.tmc.fpm.opplugin.dimension;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The platform's part in the tests: data in the store and operations run on fpm_member. Each test
 * takes its own body system, since the store keeps what earlier tests saved.
 */
final class MemberTestSupport {

    private MemberTestSupport() {
    }

    /**
     * Saves a new entity with a single field set and returns it; tests use it for body systems,
     * organisations and the global config.
     */
    static DynamicObject stored(String entityName, String field, Object value) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        object.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Builds an unsaved Org-type member whose name equals its number; a null parent makes it a
     * root.
     */
    static DynamicObject member(DynamicObject bodySystem, String number, DynamicObject parent) {
        DynamicObject member = new DynamicObject(EntityMetadataCache.getDataEntityType("fpm_member"));
        member.set("number", number);
        member.set("name", number);
        member.set("bodysystem", bodySystem);
        member.set("dimtype", "Org");
        member.set("parent", parent);
        return member;
    }

    static OperationResult run(String operationKey, DynamicObject... members) {
        // Passes all given members to a single operation call with default options, so validators
        // see them as one batch.
        return OperationServiceHelper.executeOperate(operationKey, "fpm_member", members, OperateOption.create());
    }

    /** The member as stored now, or null when it is not stored. */
    static DynamicObject load(DynamicObject member) {
        // Loads by the primary key and entity type of the given object, so the fresh copy reflects
        // what the last operation stored.
        DynamicObject[] loaded = BusinessDataServiceHelper.load(new Object[]{member.getPkValue()}, member.getDataEntityType());
        return loaded.length == 0 ? null : loaded[0];
    }

    static DynamicObjectCollection records(DynamicObject member) {
        // Matches records on relorgmember, the changed member's id, and returns every field that
        // batchSaveRecord writes.
        return QueryServiceHelper.query("fpm_orgchangerecord",
                "orgname,orgnumber,isleaf,parent,relbizorg,relorgmembername,relorgmember,enabledate,disabledate,comment",
                new QFilter[]{new QFilter("relorgmember", "=", member.getPkValue())});
    }
}
