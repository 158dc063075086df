/*
 * A label and its value, both kept as text.
 */
package com.wellaren.data;

public class StatisticItem {
    public String label;
    public String value;
}
