/*
 * Stand-in of the platform: the base of a data entity.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
