/*
 * Stand-in of the platform: a filter of a query, conditions joined by and. Compare types "=", "!=" and
 * "in" (over a collection); numbers compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.exception.KDException;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp, value});
        return this;
    }

    /** Whether a stored row, a reference held as its id, meets every condition. */
    public boolean test(Map<String, Object> row) {
        for (Object[] condition : conditions) {
            Object actual = row.get(condition[0]);
            boolean met;
            switch ((String) condition[1]) {
                case "=":
                    met = same(actual, condition[2]);
                    break;
                case "!=":
                    met = !same(actual, condition[2]);
                    break;
                case "in":
                    met = ((Collection<?>) condition[2]).stream().anyMatch(value -> same(actual, value));
                    break;
                default:
                    throw new KDException("unknown compare type " + condition[1]);
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
