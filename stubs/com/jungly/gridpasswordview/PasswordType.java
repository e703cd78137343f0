// Stand-in for GridPasswordView's PasswordType.
package com.jungly.gridpasswordview;

/** What a GridPasswordView accepts. */
public enum PasswordType {
    NUMBER
}
