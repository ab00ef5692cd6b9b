/*
 * Stand-in of the treasury base layer: an operation plug-in that runs its validators and hands each
 * step of the operation to its service.
 */
package kd.tmc.fbp.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public abstract class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {

    private ITmcBizOppService service;

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        AbstractTmcBizOppValidator validator = getBizOppValidator();
        return validator == null ? new AbstractTmcBizOppValidator[0] : new AbstractTmcBizOppValidator[]{validator};
    }

    public abstract ITmcBizOppService getBizOppService();

    /** The one service of this operation, so that its steps share its state. */
    private ITmcBizOppService service() {
        if (service == null) {
            service = getBizOppService();
            if (service instanceof AbstractTmcBizOppService) {
                ((AbstractTmcBizOppService) service).setOperationResult(operationResult);
            }
        }
        return service;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (AbstractTmcBizOppValidator validator : getBizOppValidators()) {
            validator.validate(dataEntities);
            operationResult.getMessages().addAll(validator.getErrorMessages());
        }
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) {
        service().beforeProcess(dataEntities);
    }

    @Override
    public void process(DynamicObject[] dataEntities) {
        service().process(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) {
        service().beforeCommit(dataEntities);
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) {
        service().afterProcess(dataEntities);
    }
}
