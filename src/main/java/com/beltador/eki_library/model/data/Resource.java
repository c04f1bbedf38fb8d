/*
 * An immutable state object: the constructor is private, so each instance comes from a factory,
 * and the final fields are set once there.
 */
package com.beltador.eki_library.model.data;

/**
 * A loading state with its data, as LiveDataPoster posts it.
 */
public class Resource<T> {
    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    public final Status status;
    public final T data;
    public final String message;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    /**
     * Takes the message before the data, the reverse of the field order; loading leaves message
     * null.
     */
    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(Status.ERROR, data, message);
    }
}
