/*
 * Declares an empty class with no fields or methods.
 */
package com.bramevo.international.ui.msg.controller.cache;

public class HotGifCache {
}
