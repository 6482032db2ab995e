/*
 * Checks that StatisticsManager's static methods forward each call to every registered
 * StatisticsInterface with its arguments unchanged. Two Recorder objects write into one shared
 * list, so the list shows both the order of the calls and the order of the objects within each
 * call.
 */
package com.calsario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    /**
     * Records each call as its name followed by the method and arguments; because both recorders
     * share one list, their entries interleave.
     */
    static class Recorder implements StatisticsInterface {
        final String name;
        final List<String> calls;

        Recorder(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        /**
         * Arrays.toString joins the method name and arguments, so use("gem", 2, 10) on recorder a
         * gives "a[use, gem, 2, 10]".
         */
        void add(Object... args) {
            calls.add(name + Arrays.toString(args));
        }

        public void sendEvent(String message) { add("sendEvent", message); }
        public void sendArgsEvent(String event) { add("sendArgsEvent", event); }
        public void sendArgsCounterEvent(String event, int counter) { add("sendArgsCounterEvent", event, counter); }
        public void startLevel(String level) { add("startLevel", level); }
        public void finishLevel(String level) { add("finishLevel", level); }
        public void failLevel(String level) { add("failLevel", level); }
        public void pay() { add("pay"); }
        public void use(String item, int number, int price) { add("use", item, number, price); }
        public void appendArg(String name, String value) { add("appendArg", name, value); }
        public void clearArgs() { add("clearArgs"); }
        public void accountReister() { add("accountReister"); }
    }

    @Test
    public void everyCallReachesEachObjectInOrder() {
        List<String> calls = new ArrayList<String>();
        StatisticsManager.getInstance().AddStatisticsObj(new Recorder("a", calls));
        StatisticsManager.getInstance().AddStatisticsObj(new Recorder("b", calls));
        StatisticsManager.sendEvent("open");
        StatisticsManager.sendArgsEvent("shop");
        StatisticsManager.sendArgsCounterEvent("win", 3);
        StatisticsManager.startLevel("1");
        StatisticsManager.finishLevel("2");
        StatisticsManager.failLevel("3");
        StatisticsManager.pay();
        StatisticsManager.use("gem", 2, 10);
        StatisticsManager.appendArg("k", "v");
        StatisticsManager.clearArgs();
        StatisticsManager.accountReister();
        String[] expected = {"[sendEvent, open]", "[sendArgsEvent, shop]", "[sendArgsCounterEvent, win, 3]",
                "[startLevel, 1]", "[finishLevel, 2]", "[failLevel, 3]", "[pay]", "[use, gem, 2, 10]",
                "[appendArg, k, v]", "[clearArgs]", "[accountReister]"};
        // For each call the expected list holds a's entry and then b's, so the test passes only if
        // every call reaches both objects in the order they were added before the next call
        // starts.
        List<String> want = new ArrayList<String>();
        for (String call : expected) {
            want.add("a" + call);
            want.add("b" + call);
        }
        assertEquals(want, calls);
    }
}
