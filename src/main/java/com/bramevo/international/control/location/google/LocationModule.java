/*
 * Empty interface with no methods; GoogleLocationHelper implements it.
 */
package com.bramevo.international.control.location.google;

public interface LocationModule {

}
