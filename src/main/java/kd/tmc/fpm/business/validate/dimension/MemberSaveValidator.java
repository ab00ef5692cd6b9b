/*
 * Checks each member before save. The number must be present and unused by any other member of the
 * same body system and dimension type, and the chosen parent must not lead back to the member. One
 * query per member loads the id and parent of that whole group, which serves both the duplicate
 * check and the ancestor walk.
 */
package kd.tmc.fpm.business.validate.dimension;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 维度成员保存校验：编码必填且在同一体系、同一维度类型下唯一，上级不能是自身或其下级
 */
public class MemberSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject member = dataEntity.getDataEntity();
            String number = member.getString("number");
            if (StringUtils.isEmpty(number)) {
                addErrorMessage(dataEntity, "The number of a member is required.");
                // An empty number skips the other checks, so such a member gets exactly one
                // message.
                continue;
            }
            // 同一体系、同一维度类型下的所有成员：成员ID -> 上级成员ID
            Map<Object, Object> parentIdMap = new HashMap<>();
            for (DynamicObject node : QueryServiceHelper.query("fpm_member", "id,number,parent", new QFilter[]{
                    new QFilter("bodysystem", "=", member.get("bodysystem.id")).and("dimtype", "=", member.getString("dimtype"))})) {
                parentIdMap.put(node.get("id"), node.get("parent"));
                // Comparing ids lets a member keep its own stored number, while a different member
                // with the same number adds an error.
                if (number.equals(node.getString("number")) && !node.get("id").equals(member.getPkValue())) {
                    addErrorMessage(dataEntity, "Number " + number + " is used by another member.");
                }
            }
            // 从上级向上查找，遇到自身说明上级是自身或其下级
            for (Object id = member.get("parent.id"); id != null; id = parentIdMap.get(id)) {
                if (id.equals(member.getPkValue())) {
                    addErrorMessage(dataEntity, "The parent of member " + number + " is the member itself or one of its descendants.");
                    break;
                }
            }
        }
    }
}
