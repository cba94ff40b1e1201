/*
 * Unchecked exception carrying only a message; the schema-version exception extends it.
 */
package tr.pelrodor.vanillaCables.persistence;

public class StorageFormatException extends RuntimeException {
    public StorageFormatException(String message) {
        super(message);
    }
}
