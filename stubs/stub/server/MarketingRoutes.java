package stub.server;

/**
 * Part of the stand-in server: the community plug-in's marketing popups, banners and surveys.
 */
final class MarketingRoutes {

    private MarketingRoutes() {
    }

    static void register(StandInServer server) {
    }
}
