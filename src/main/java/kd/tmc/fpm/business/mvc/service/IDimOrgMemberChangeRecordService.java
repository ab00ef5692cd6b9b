/*
 * Records changes of organisation members. checkChangeAndSaveRecord derives records by comparing
 * entities about to be saved with stored rows, and batchSaveRecord writes given records.
 */
package kd.tmc.fpm.business.mvc.service;

import java.util.List;

import kd.tmc.fpm.business.domain.model.dimension.DimOrgMemberChangeRecord;
import kd.tmc.fpm.business.mvc.service.dto.DimOrgChangeCheckDTO;

/**
 * @Description 组织维成员变更记录
 */
public interface IDimOrgMemberChangeRecordService {

    void batchSaveRecord(List<DimOrgMemberChangeRecord> recordList);

    /**
     * 与数据库中的组织维成员比较，有差异的保存变更记录
     */
    void checkChangeAndSaveRecord(DimOrgChangeCheckDTO dimOrgChangeCheckDTO);
}
