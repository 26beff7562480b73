/*
 * Runs the shared long-text send and receive check against an M35 model.
 */
package com.quaranex;

import org.junit.Test;

public class M35SendRecvTest {

    @Test
    public void longTextToTwoNumbersComesBackWholeOncePerNumber() throws Exception {
        StandInRunner.sendLongTextToTwoNumbers("M35", 3000);
    }
}
