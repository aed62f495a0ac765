/*
 * Name and value pair in public fields, where toString returns only name, so printing it shows the
 * name alone, or null when unset.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class PhoneNumber {
    
    public String name;
    
    public String value;
    
    @Override
    public String toString() {
        return name;
    }
}
