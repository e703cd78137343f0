package com.bramevo.android.similarity.utils;

/**
 * This class declares no fields or methods.
 */
public class CommonPerferences {
}
