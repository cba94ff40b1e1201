package tr.pelrodor.vanillaCables.persistence;

/// Thrown when stored component data uses a schema version this build cannot read.
public final class UnsupportedSchemaVersionException extends StorageFormatException {
    private final int version;

    /**
     * The version found is kept so callers can report it. The message states that only version 1
     * is readable.
     */
    public UnsupportedSchemaVersionException(int version) {
        super("Unsupported component schema version " + version
                + "; this build reads version 1");
        this.version = version;
    }

    public int version() {
        return version;
    }
}
