/*
 * Start and stop contract that each SMS reader registered in SmsFactory implements.
 */
package com.quaranex.modulefactory;

public interface IsmsReader {
    public void start();
    public void shutdownRequest();
}
