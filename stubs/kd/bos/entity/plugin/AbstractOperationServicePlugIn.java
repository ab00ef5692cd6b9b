/*
 * Stand-in of the platform: the base of an operation plug-in, with the steps that the operation
 * runner (OperationServiceHelper.executeOperate) calls in turn.
 */
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationResult;

public abstract class AbstractOperationServicePlugIn {

    protected OperationResult operationResult;

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    /** Adds the messages of every failed check to the result's messages. */
    public abstract void validate(ExtendedDataEntity[] dataEntities);

    public abstract void beforeProcess(List<ExtendedDataEntity> dataEntities);

    public abstract void process(DynamicObject[] dataEntities);

    public abstract void beforeCommit(DynamicObject[] dataEntities);

    public abstract void afterProcess(DynamicObject[] dataEntities);
}
