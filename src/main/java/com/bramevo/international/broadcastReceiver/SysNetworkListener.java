/*
 * An empty interface that declares no methods and carries no state.
 */
package com.bramevo.international.broadcastReceiver;

public interface SysNetworkListener {

}
