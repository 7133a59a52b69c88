package yoyo;

/** Thrown to stop running particular context. */
public class Stop extends RuntimeException {
}
