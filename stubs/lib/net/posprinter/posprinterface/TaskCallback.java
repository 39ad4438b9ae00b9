/*
 * Stand-in for the POS printer SDK's net.posprinter.posprinterface.TaskCallback (the SDK is not
 * served here): the outcome of a printer task, delivered on the main thread.
 */
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
