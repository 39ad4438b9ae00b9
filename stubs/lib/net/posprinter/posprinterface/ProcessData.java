/*
 * Stand-in for the POS printer SDK's net.posprinter.posprinterface.ProcessData (the SDK is not
 * served here): supplies the byte blocks a write sends to the printer, in order.
 */
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
