package tr.pelrodor.vanillaCables.application.transport;

/** Kind of container exposed at a transport endpoint. */
public enum ContainerKind {
    /**
     * GENERIC accepts any material; only SHULKER_BOX has a placement restriction.
     */
    GENERIC,
    SHULKER_BOX
}
