package com.quaranex;

import org.junit.Test;

public class EC200NSendRecvTest {

    /** The EC200N writer lists all stored messages; the polls after them must bring none again. */
    @Test
    public void longTextToTwoNumbersComesBackWholeOncePerNumber() throws Exception {
        StandInRunner.sendLongTextToTwoNumbers("EC200N", 14000);
    }
}
