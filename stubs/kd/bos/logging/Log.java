/*
 * Stand-in of the platform: a logger. The plug-ins call none of its methods.
 */
package kd.bos.logging;

public interface Log {
}
