/*
 * Part of the sign-in stand-ins (VK, Naver login, LINE, Yandex): the outcome of the next sign-in, which a
 * test can set to cancel or fail (a sign-in succeeds otherwise), and the stand-in user's id, derived from
 * what the caller passed.
 */
package stub.signin;

public final class StandInSignIn {

    public enum Outcome { SUCCESS, CANCEL, FAIL }

    private static Outcome sNext = Outcome.SUCCESS;

    private StandInSignIn() {
    }

    public static synchronized void next(Outcome outcome) {
        sNext = outcome;
    }

    /** The outcome of this sign-in; the one after it succeeds again unless set. */
    public static synchronized Outcome take() {
        Outcome outcome = sNext;
        sNext = Outcome.SUCCESS;
        return outcome;
    }

    /** A positive id, the same each time for the same app or client id. */
    public static int userId(String from) {
        return (String.valueOf(from).hashCode() & 0x7fffffff) % 100000000;
    }
}
