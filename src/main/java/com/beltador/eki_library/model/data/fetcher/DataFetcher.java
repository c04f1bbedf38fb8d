package com.beltador.eki_library.model.data.fetcher;

import com.beltador.eki_library.model.data.Resource;

import io.reactivex.Flowable;

/**
 * A source of Resource states for LiveDataPoster.
 */
public interface DataFetcher<T> {
    Flowable<Resource<T>> asFlowable();
}
