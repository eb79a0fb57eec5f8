package common;

// A board whose ports can carry the NFAS/HDLC channel that reaches remote stations.
public interface NFASconnect {
    StreamChoice[] getNFASstreams();
}
