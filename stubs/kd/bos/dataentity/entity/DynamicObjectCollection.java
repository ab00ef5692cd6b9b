/*
 * Stand-in of the platform: a list of data entities, as a query gives them.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
