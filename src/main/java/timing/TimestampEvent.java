package timing;

/**
 * A benchmark report from the receiver (message channel "benchmark": count and timestamp).
 */
public class TimestampEvent {
    private Long count;
    private Long timestamp;

    private static Long parse(String value) {
        try {
            return value != null ? Long.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public TimestampEvent setCount(String count) {
        this.count = parse(count);
        return this;
    }

    public TimestampEvent setTimestamp(String timestamp) {
        this.timestamp = parse(timestamp);
        return this;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
