/*
 * Holds two public string constants, KEY and KEY2, read through the class.
 */
package com.jalvaria.tianyan.model;

/**
 * 应用对应的ID
 *
 */
public class UserId {
    public static final String KEY2 = "YOUR_KEY2";
    public static final String KEY = "YOUR_KEY";
}
