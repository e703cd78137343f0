/*
 * Declares an empty class with no fields or methods.
 */
package com.bramevo.international.view.tip;

public class CommonCustomDialog {
}
