/*
 * Adapts Retrofit's two callbacks to onSuccess and onFail. A 2xx answer with a body goes to
 * onSuccess. Anything else, including a 2xx with a null body, is reported through onFail as text.
 */
package com.jalnoren.core.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A request's answer: onSuccess with a parsed body, onFail with the reason otherwise. */
public abstract class JsonCallback<T> implements Callback<T> {

    protected abstract void onSuccess(Call<T> call, Response<T> response);

    protected abstract void onFail(String error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response);
        } else {
            onFail("HTTP " + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // String.valueOf turns a null message into the text "null".
        onFail(String.valueOf(t.getMessage()));
    }
}
