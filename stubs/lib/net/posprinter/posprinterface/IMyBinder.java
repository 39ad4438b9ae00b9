/*
 * Stand-in for the POS printer SDK's net.posprinter.posprinterface.IMyBinder (the SDK is not
 * served here): the printer connection that PosprinterService's binder offers.
 */
package net.posprinter.posprinterface;

public interface IMyBinder {
    /** Connects to the Bluetooth printer at the given address. */
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    /** Sends the blocks that processData gives to the connected printer. */
    void WriteSendData(TaskCallback callback, ProcessData processData);

    /** Closes the connection to the printer. */
    void DisconnectCurrentPort(TaskCallback callback);
}
