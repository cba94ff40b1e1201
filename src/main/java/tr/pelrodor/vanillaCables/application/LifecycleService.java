package tr.pelrodor.vanillaCables.application;

/** Small framework-independent lifecycle boundary for plugin services. */
public interface LifecycleService {

    /**
     * If this throws, the coordinator stops only services that started earlier.
     */
    void start() throws Exception;

    void stop() throws Exception;
}
