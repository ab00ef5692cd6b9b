/*
 * Refuses to delete a member that keeps at least one child outside the current delete batch. One
 * query fetches every stored direct child of the batch members. Children that are themselves being
 * deleted are dropped, and the parent ids of the remaining children mark the members to refuse.
 */
package kd.tmc.fpm.business.validate.dimension;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @Description 维度成员删除校验：有下级成员且下级不在本次删除中的成员不能删除
 */
public class MemberDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        Set<Object> deleteIds = Arrays.stream(dataEntities).map(e -> e.getDataEntity().getPkValue()).collect(Collectors.toSet());
        // 保留下来的下级成员的上级ID
        Set<Object> keptParentIds = QueryServiceHelper.query("fpm_member", "id,parent", new QFilter[]{new QFilter("parent", "in", deleteIds)})
                .stream().filter(child -> !deleteIds.contains(child.get("id"))).map(child -> child.get("parent")).collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject member = dataEntity.getDataEntity();
            // Example: deleting B together with its only child C2 passes, while deleting A alone,
            // whose child B stays, adds one error for A.
            if (keptParentIds.contains(member.getPkValue())) {
                addErrorMessage(dataEntity, "Member " + member.getString("number") + " has child members and cannot be deleted.");
            }
        }
    }
}
