package com.ma.ninerewardsdk.network.rxhelper;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work on the io scheduler, results on the main thread. The upstream may be untyped (an emitter
 * built inside a lambda); the caller names the type its items have.
 */
public class RxSchedulerHepler {
    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<Object, T> io_main() {
        return upstream -> ((Observable<T>) upstream).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
