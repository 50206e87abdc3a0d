package jobs;

import org.junit.After;

import harness.MidletHarness;

/** Holds the running game of a job test and stops it after each test. */
abstract class GameTest {

    MidletHarness h;

    @After
    public void stop() {
        // h is null when a test failed before starting a game.
        if (h != null) {
            h.stop();
        }
    }
}
