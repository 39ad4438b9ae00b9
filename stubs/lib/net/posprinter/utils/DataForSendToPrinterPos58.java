/*
 * Stand-in for the POS printer SDK's net.posprinter.utils.DataForSendToPrinterPos58 (the SDK is
 * not served here): the ESC/POS commands of a 58 mm receipt printer that the app sends.
 */
package net.posprinter.utils;

public class DataForSendToPrinterPos58 {

    /** ESC @: clears the print buffer and resets the printer's modes. */
    public static byte[] initializePrinter() {
        return new byte[] { 0x1B, 0x40 };
    }

    /** LF: prints the buffer and feeds one line. */
    public static byte[] printAndFeedLine() {
        return new byte[] { 0x0A };
    }
}
