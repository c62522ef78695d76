/*
 * Holds a single static, mutable int flag that every caller in the process shares and that starts
 * at 0.
 */
package com.lanlefen.algorithm;

public class Config {
    public static int algorithmFlag = 0;
}
