/*
 * Operation plug-in that synchronises organisation information. It hands all the work to
 * SyncOrgInfoService and supplies no validator of its own, so this class adds no checks before the
 * service runs.
 */
package kd.tmc.fpm.opplugin.dimension;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fpm.business.opservice.dimension.SyncOrgInfoService;

/**
 * @Description 同步组织信息
 */
public class SyncOrgInfoOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new SyncOrgInfoService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
