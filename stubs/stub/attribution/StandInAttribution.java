/*
 * Part of the attribution stand-ins (AppsFlyer, Facebook app events, Firebase Analytics): what each SDK
 * received, in order, as "sdk event params", for a test to read.
 */
package stub.attribution;

import java.util.ArrayList;
import java.util.List;

public final class StandInAttribution {
    private static final List<String> sReceived = new ArrayList<>();

    private StandInAttribution() {
    }

    public static synchronized void record(String sdk, String event, Object params) {
        sReceived.add(sdk + " " + event + " " + params);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(sReceived);
    }

    public static synchronized void clear() {
        sReceived.clear();
    }
}
