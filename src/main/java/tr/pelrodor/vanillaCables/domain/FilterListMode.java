package tr.pelrodor.vanillaCables.domain;

/**
 * BusFilter.defaultFilter starts in BLACKLIST.
 */
public enum FilterListMode {
    WHITELIST,
    BLACKLIST
}
