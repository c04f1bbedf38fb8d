/*
 * Pushes Resource states into a MutableLiveData: a loading state before a request, then each
 * Resource a Flowable emits, or an error state if the stream fails. The Flowable is subscribed on
 * the io scheduler and observed on the main thread.
 */
package com.beltador.eki_library.model.networkTool;

import android.arch.lifecycle.MutableLiveData;

import com.beltador.eki_library.model.data.Resource;
import com.beltador.eki_library.model.data.fetcher.DataFetcher;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LiveDataPoster {

	/**
	 * 网络请求开始
	 */
	public static <T>void startLoad( final MutableLiveData<Resource<T>> resultLD){
		resultLD.postValue(Resource.<T>loading(null));
	}

	/**
	 *  从DataFetcher获取数据，并post到LiveData对象
	 */
	public static <T>void fromDataFetcher(final MutableLiveData<Resource<T>> resultLD, DataFetcher<T> fetcher){
		// The fetcher's Flowable goes through the same threading and error handling as
		// fromFlowable.
		fromFlowable(resultLD, fetcher.asFlowable());
	}

	/**
	 *  从Flowable获取数据，并post到LiveData对象
	 */
	public static <T>void fromFlowable(final MutableLiveData<Resource<T>> resultLD, Flowable<Resource<T>> flowable){
		flowable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Resource<T>>() {
					@Override
					public void accept(Resource<T> listResource) throws Exception {
						resultLD.postValue(listResource);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// The error Resource has the throwable's message, which may be null, and
						// no data; the stream ends after an error.
						resultLD.postValue(Resource.<T>error(throwable.getMessage(), null));
					}
				});
	}
}
