/* Stand-in for the MaxLeap IM SDK's result handler (com.maxleap.im), which no registry here serves. */
package com.maxleap.im;

public interface DataHandler<T> {

    void onSuccess(T t);

    void onError(ParrotException e);
}
