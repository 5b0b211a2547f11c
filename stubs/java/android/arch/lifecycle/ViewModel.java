/* Stand-in for android.arch.lifecycle:viewmodel:1.1.1, which no registry here serves; support 28.0.0 links against it. */
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }
}
