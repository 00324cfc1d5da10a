package telmenix.bvb.unlimitedkiwivpnfree.utils;

/** Started when a connection is started. */
public class TELMENIX_Stopwatch {
    private final long startMillis = System.currentTimeMillis();
}
