/*
 * The start: does the platform's part and no more. It stores a body system and an organisation, saves
 * an organisation-dimension tree through operation save, renames the organisation and runs
 * syncorginfo, deletes a member, and prints each result, the members and the change records.
 */
package kd.bos.example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MemberExample {

    public static void main(String[] args) {
        DynamicObject bodySystem = newObject("fpm_bodysystem", "number", "BS01");
        DynamicObject org = newObject("bos_org", "name", "Head office");
        SaveServiceHelper.save(new DynamicObject[]{bodySystem, org});

        DynamicObject group = member(bodySystem, "GROUP", null, null);
        run("save", group);
        DynamicObject head = member(bodySystem, "HEAD", group, org);
        run("save", head);
        run("save", member(bodySystem, "BRANCH", head, null));

        org.set("name", "Head office (renamed)");
        SaveServiceHelper.save(new DynamicObject[]{org});
        run("syncorginfo", load(head));
        run("delete", BusinessDataServiceHelper.load("fpm_member", "id", new QFilter[]{new QFilter("number", "=", "BRANCH")}));

        System.out.println("members:");
        QueryServiceHelper.query("fpm_member", "number,name,parent.number,level,sortcode,isleaf,issum",
                new QFilter[]{new QFilter("bodysystem", "=", bodySystem.getPkValue())}).forEach(m -> System.out.println("  " + m.getValues()));
        System.out.println("change records:");
        QueryServiceHelper.query("fpm_orgchangerecord", "orgnumber,orgname,isleaf,parent,relorgmember,relorgmembername",
                new QFilter[0]).forEach(r -> System.out.println("  " + r.getValues()));
    }

    private static DynamicObject newObject(String entityName, String field, Object value) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        object.set(field, value);
        return object;
    }

    private static DynamicObject member(DynamicObject bodySystem, String number, DynamicObject parent, DynamicObject org) {
        DynamicObject member = newObject("fpm_member", "number", number);
        member.set("name", org == null ? number : org.getString("name"));
        member.set("bodysystem", bodySystem);
        member.set("dimtype", "Org");
        member.set("parent", parent);
        member.set("caporg", org);
        return member;
    }

    private static DynamicObject load(DynamicObject object) {
        return BusinessDataServiceHelper.load(new Object[]{object.getPkValue()}, object.getDataEntityType())[0];
    }

    private static void run(String operationKey, DynamicObject... members) {
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, "fpm_member", members, OperateOption.create());
        System.out.println("  messages " + result.getMessages() + ", custom data " + result.getCustomData());
    }
}
