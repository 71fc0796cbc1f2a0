/*
 * Feeds the Bluetooth parser one running and one waiting METER frame and checks the fields it
 * reads from each.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;

import it.mahd.taxidriver.network.TaxiModelBT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseDataFromBTTest {
    private static final String RUNNING =
            "METER|1&G=1;106401234;10453000;42;40&tx=1;25000;1.5;100.2;12;7;8;0.3;12:30:00|090";
    private static final String WAITING =
            "METER|1&G=0;0;0;0;0&tx=2;2.5;120;31000;3;12:00:00;12:35:00|148";

    @Test
    public void readsRunningAndWaitingFrames() {
        ParseDataFromBT parser = new ParseDataFromBT("");

        TaxiModelBT running = parser.ParseData(RUNNING);
        assertEquals(1, running.getState());
        // Positions come in degrees and minutes: 106401234 is 106° 40.1234', and 40.1234 / 60
        // gives 106.668723; 10453000 likewise gives 10.755.
        assertEquals(106.668723, running.getLng(), 1e-6);
        assertEquals(10.755, running.getLat(), 1e-6);
        assertEquals(25000, running.getFee(), 0);
        assertEquals("1.5", running.getDistance());

        // In a waiting frame (tx=2) the fare fields come in another order (distance, waiting time,
        // then fee), and its zeroed G block gives latitude 0.
        TaxiModelBT waiting = parser.ParseData(WAITING);
        assertEquals(2, waiting.getState());
        assertEquals(0, waiting.getLat(), 0);
        assertEquals("2.5", waiting.getDistance());
        assertEquals("120", waiting.getTimeWait());
        assertEquals(31000, waiting.getFee(), 0);
    }
}
