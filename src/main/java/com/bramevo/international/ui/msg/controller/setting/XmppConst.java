/*
 * Declares an empty class with no fields or methods.
 */
package com.bramevo.international.ui.msg.controller.setting;

public class XmppConst {
}
