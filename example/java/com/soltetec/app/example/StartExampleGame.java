package com.soltetec.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.StandInServer;

/**
 * The start: Robolectric plays the device. It starts the stand-in server on the port that the channel config names,
 * starts the example game, lets it play until it is done (at most 30 seconds), and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class StartExampleGame {

    @Test
    public void play() throws Exception {
        StandInServer server = StandInServer.start(18086);
        // The global SDK's API, at the port of sdk_domain.
        StandInServer sdkServer = StandInServer.start(18380);
        try {
            ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).setup();
            long end = System.currentTimeMillis() + 30000;
            while (!game.get().isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            game.pause().stop().destroy();
            for (StandInServer.Request request : server.received()) {
                ExampleActivity.print("server received: " + request.method + " " + request.path + " " + request.params());
            }
        } finally {
            sdkServer.stop();
            server.stop();
        }
    }
}
