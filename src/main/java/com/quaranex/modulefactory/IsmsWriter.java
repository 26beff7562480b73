/*
 * Start and stop contract that each SMS writer registered in SmsFactory implements.
 */
package com.quaranex.modulefactory;

public interface IsmsWriter {
   public void start();
   public void shutdownRequest();
}
