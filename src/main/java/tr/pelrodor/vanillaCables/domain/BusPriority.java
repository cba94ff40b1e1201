/*
 * A bus priority limited to the range -1,000,000 to 1,000,000, and ordered with the highest value
 * first.
 */
package tr.pelrodor.vanillaCables.domain;

public record BusPriority(int value) implements Comparable<BusPriority> {
    public static final int MIN_VALUE = -1_000_000;
    public static final int MAX_VALUE = 1_000_000;

    public BusPriority {
        if (value < MIN_VALUE || value > MAX_VALUE) {
            throw new IllegalArgumentException("Bus priority must be between -1000000 and 1000000");
        }
    }

    @Override
    public int compareTo(BusPriority other) {
        // The arguments are reversed, so an ascending sort puts 5 before -3.
        return Integer.compare(other.value, value);
    }
}
