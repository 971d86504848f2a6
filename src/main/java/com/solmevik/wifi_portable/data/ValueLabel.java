/*
 * Mutable pair of a text label and a double value.
 */
package com.solmevik.wifi_portable.data;

public class ValueLabel {
    public String label;
    public double value;
}
