/*
 * Mutable boolean box that lets several pieces of code share one flag.
 */
package com.valvador.maskapp;

public class FlagHolder {
    public boolean value;

}
