/*
 * Stand-in for the EJB client's home interface, which no registry serves. DMSCallBroker only
 * declares a variable of it, so it is empty.
 */
package com.garlevel.omni.jts.client;

public interface NGOEjbInterface {
}
