package com.bramevo.international;

/**
 * App-wide values shared between screens.
 */
public class BluedConstant {

    /** Which list the follow screen opens with: 0 following, 1 followers. Set before opening it. */
    public static int followListType = 0;
}
