/*
 * Selects which views the listener moves; GOOGLE_PLUS moves none.
 */
package scroll.mode;

public enum ScrollMode {
    HEADER,
    FOOTER,
    BOTH,
    GOOGLE_PLUS,
    TWITTER
}
