/*
 * Renames each Org-type dimension member to the name of its linked organisation (caporg) when the
 * two names differ, then records and saves only the renamed members. The change record is written
 * before the save so that the comparison still sees the old stored name. Swapping the two calls
 * would leave the stored rows equal to the new ones, and no rename would be recorded.
 */
package kd.tmc.fpm.business.opservice.dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fpm.business.mvc.service.IDimOrgMemberChangeRecordService;
import kd.tmc.fpm.business.mvc.service.dto.DimOrgChangeCheckDTO;
import kd.tmc.fpm.business.mvc.service.impl.DimOrgMemberChangeRecordServiceImpl;
import kd.tmc.fpm.common.enums.DimsionEnums;

/**
 * @Description 同步组织信息：组织维成员的名称取关联组织的名称
 */
public class SyncOrgInfoService extends AbstractTmcBizOppService {

    private IDimOrgMemberChangeRecordService changeRecordService = new DimOrgMemberChangeRecordServiceImpl();

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> changedList = new ArrayList<>();
        for (DynamicObject member : dataEntities) {
            DynamicObject org = member.getDynamicObject("caporg");
            // Skips members with no linked organisation, members of another dimension type, and
            // members whose name already matches; Objects.equals also treats two null names as
            // equal.
            if (org == null || !DimsionEnums.ORG.getNumber().equals(member.getString("dimtype"))
                    || Objects.equals(org.getString("name"), member.getString("name"))) {
                continue;
            }
            member.set("name", org.getString("name"));
            changedList.add(member);
        }
        // With nothing renamed, neither a record nor a save happens.
        if (changedList.isEmpty()) {
            return;
        }
        // 保存前记录变更
        DimOrgChangeCheckDTO dimOrgChangeCheckDTO = new DimOrgChangeCheckDTO();
        dimOrgChangeCheckDTO.setNewData(changedList);
        changeRecordService.checkChangeAndSaveRecord(dimOrgChangeCheckDTO);
        SaveServiceHelper.save(changedList.toArray(new DynamicObject[0]));
    }
}
