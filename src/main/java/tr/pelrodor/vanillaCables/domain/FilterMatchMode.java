/*
 * How a filter entry compares items. ITEM_FAMILY requires a family name.
 */
package tr.pelrodor.vanillaCables.domain;

public enum FilterMatchMode {
    EXACT_ITEM,
    ITEM_TYPE,
    ITEM_FAMILY
}
