/*
 * Declares an empty public class with no fields, constants or methods.
 */
package com.bramevo.international.ui.msg.old;

public class IMConstantOld {

}
