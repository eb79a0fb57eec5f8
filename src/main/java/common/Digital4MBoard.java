package common;

// A digital line board (E1, HDSL, ISDN, LAN, V.35) on a pair of cross streams.
public abstract class Digital4MBoard extends Board4M {

    public Digital4MBoard() {
    }
}
