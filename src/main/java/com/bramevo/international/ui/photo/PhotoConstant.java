/*
 * Holds an empty nested DATA_KEY class that declares no constants.
 */
package com.bramevo.international.ui.photo;

public class PhotoConstant {
    public static class DATA_KEY {}
}
