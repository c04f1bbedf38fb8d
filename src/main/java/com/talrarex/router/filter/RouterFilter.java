package com.talrarex.router.filter;

/**
 * Wraps a route handler in filters: create(source).filterBy(filter).process(path, json) lets the
 * filter decide how (and whether) the handler runs.
 */
public class RouterFilter implements RouterSource {

    /**
     * Runs (or refuses) the wrapped handler for one call.
     */
    public interface Filter {
        void filter(String path, String json, RouterSource source);
    }

    private final RouterSource source;

    private RouterFilter(RouterSource source) {
        this.source = source;
    }

    public static RouterFilter create(RouterSource source) {
        return new RouterFilter(source);
    }

    public RouterFilter filterBy(final Filter filter) {
        final RouterSource inner = source;
        return new RouterFilter(new RouterSource() {
            @Override
            public void process(String path, String json) {
                filter.filter(path, json, inner);
            }
        });
    }

    @Override
    public void process(String path, String json) {
        source.process(path, json);
    }
}
