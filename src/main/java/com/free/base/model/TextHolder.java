/*
 * Mutable wrapper around one string, readable through the public field or the getter.
 */
package com.free.base.model;

public class TextHolder {

    public String value;

    public TextHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
