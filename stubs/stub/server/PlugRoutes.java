package stub.server;

/**
 * Part of the stand-in server: the community plug-in's statistics and jackpot logs.
 */
final class PlugRoutes {

    private PlugRoutes() {
    }

    static void register(StandInServer server) {
    }
}
