package com.talrarex.router.filter;

/**
 * A route handler as RouterGen hands it to a RouterFilter.
 */
public interface RouterSource {
    void process(String path, String json);
}
