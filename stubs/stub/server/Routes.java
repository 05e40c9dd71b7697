package stub.server;

/**
 * Part of the stand-in server: the routes of each area, registered in one place.
 */
final class Routes {

    private Routes() {
    }

    static void registerAll(StandInServer server) {
        ChannelRoutes.register(server);
        ActivityRoutes.register(server);
        GatewayRoutes.register(server);
        GlobalRoutes.register(server);
        OAuthRoutes.register(server);
        SignInRoutes.register(server);
        PlugRoutes.register(server);
        CafeRoutes.register(server);
        MootRoutes.register(server);
        MarketingRoutes.register(server);
    }
}
