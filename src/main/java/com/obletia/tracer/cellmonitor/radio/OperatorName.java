/*
 * Mutable holder for one operator name string, null until set.
 */
package com.obletia.tracer.cellmonitor.radio;

/**
 * The network operator's name; null when unknown.
 */
public class OperatorName {
    public String value = null;
}
