// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The one sink every line the stand-in server prints goes through. */
public final class Output {
    private final Consumer<String> sink;

    public Output(Consumer<String> sink) {
        this.sink = Objects.requireNonNull(sink, "sink");
    }

    /** Prints to standard output. */
    public static Output stdout() {
        return new Output(line -> {
            System.out.println(line);
            System.out.flush();
        });
    }

    public synchronized void print(String line) {
        for (String part : line.split("\n", -1)) {
            sink.accept(part);
        }
    }

    /** A logger that prints "[name] LEVEL: message" (and any stack trace) here. */
    public Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) return;
                String message = record.getMessage();
                if (record.getParameters() != null && message != null) {
                    // Unlike java.util.logging.Formatter.formatMessage, parameters go through
                    // MessageFormat whenever they are present, not only when the message holds a
                    // placeholder such as {0}, and no resource bundle is used.
                    message = java.text.MessageFormat.format(message, record.getParameters());
                }
                StringBuilder text = new StringBuilder("[" + name + "] " + record.getLevel().getName() + ": " + message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append('\n').append(trace.toString().stripTrailing());
                }
                print(text.toString());
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        return logger;
    }
}
