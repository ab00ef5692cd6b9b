/*
 * Refuses a Subject-type member whose sum type is set but matches no MemberSumEnum code. Members
 * of other types, and members with an empty sum type, pass unchecked.
 */
package kd.tmc.fpm.business.validate.dimension;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.StringUtils;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.enums.MemberSumEnum;

/**
 * @Description 科目维成员保存校验：汇总方式须为 MemberSumEnum 的编码
 */
public class SubjectMemberSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject member = dataEntity.getDataEntity();
            String sumType = member.getString("sumtype");
            // Example: sumtype "*" on a Subject member matches neither "+" nor "-" and gives one
            // error; the same value on an Org member is not checked.
            if (DimsionEnums.SUBJECT.getNumber().equals(member.getString("dimtype")) && !StringUtils.isEmpty(sumType)
                    && Arrays.stream(MemberSumEnum.values()).noneMatch(e -> e.getCode().equals(sumType))) {
                addErrorMessage(dataEntity, "Sum type " + sumType + " of member " + member.getString("number") + " is unknown.");
            }
        }
    }
}
