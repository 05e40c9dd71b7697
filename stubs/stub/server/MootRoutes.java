package stub.server;

/**
 * Part of the stand-in server: the community plug-in's lounge (moot) API: lounges, community info, boards, posts, comments, media, translation, photo upload keys and the VOD play server.
 */
final class MootRoutes {

    private MootRoutes() {
    }

    static void register(StandInServer server) {
    }
}
