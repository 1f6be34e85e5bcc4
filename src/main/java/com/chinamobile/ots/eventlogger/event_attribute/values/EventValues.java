/*
 * Declares an empty interface with no members for event values.
 */
package com.chinamobile.ots.eventlogger.event_attribute.values;

public interface EventValues {

}
