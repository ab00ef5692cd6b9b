/*
 * Stand-in of the treasury base layer: the service that a treasury operation plug-in runs.
 */
package kd.tmc.fbp.business.opservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;

public interface ITmcBizOppService {

    List<String> getSelector();

    void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException;

    void process(DynamicObject[] dataEntities) throws KDException;

    void beforeCommit(DynamicObject[] dataEntities) throws KDException;

    void afterProcess(DynamicObject[] dataEntities) throws KDException;
}
