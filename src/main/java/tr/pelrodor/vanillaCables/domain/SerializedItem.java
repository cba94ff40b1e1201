/*
 * Holds item data as Base64 text.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Base64;
import java.util.Objects;

public record SerializedItem(String base64) {
    public SerializedItem {
        Objects.requireNonNull(base64, "base64");
        if (base64.isEmpty()) {
            throw new IllegalArgumentException("Serialized item data must not be empty");
        }
        // The value is decoded only to check it. Invalid Base64 throws IllegalArgumentException,
        // and the result is discarded.
        Base64.getDecoder().decode(base64);
    }

    public static SerializedItem of(byte[] bytes) {
        Objects.requireNonNull(bytes, "bytes");
        return new SerializedItem(Base64.getEncoder().encodeToString(bytes));
    }

    /**
     * Each call decodes again and returns a new array, so changing it does not affect the record.
     */
    public byte[] bytes() {
        return Base64.getDecoder().decode(base64);
    }
}
