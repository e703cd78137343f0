/*
 * Declares an empty class with no fields or methods.
 */
package com.bramevo.international.ui.msg.controller.tools;

public class IntentConstant {
}
