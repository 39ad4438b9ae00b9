/*
 * Builds a command frame from a device id, a function code, two address bytes, two register-count
 * bytes and optional extra data. genCmd writes these in that order into a caller's buffer and
 * finishes by calling DataUtil.calc over what it has written.
 */
package com.renlarex.chl.utils;

public class DevCmd {

    private byte devid;// device id
    private byte funcode;
    private byte address1;
    private byte address2;
    private byte regsize1;
    private byte regsize2;
    private int extralen;
    private byte[] extrabyte;

    /**
     * 构造一个Modbus Command对象
     *
     * @param id:设备地址
     * @param fuc:功能码
     * @param a1:起始寄存器地址的高字节
     * @param a2:起始寄存器地址的底字节
     * @param r1:寄存器数量的第1字节
     * @param r2:寄存器数量的第2字节
     * @param elen:附加数据的长度
     * @param eb：附加数据
     */
    public DevCmd
    (
            byte id, byte fuc,
            byte a1, byte a2,
            byte r1, byte r2,
            int elen, byte[] eb) {
        devid = id;
        funcode = fuc;
        address1 = a1;
        address2 = a2;
        regsize1 = r1;
        regsize2 = r2;
        extralen = elen;
        // eb is copied only when elen is positive, and it must then hold at least elen bytes;
        // otherwise extrabyte stays null.
        if (extralen > 0) {
            extrabyte = new byte[extralen];
            System.arraycopy(eb, 0, extrabyte, 0, extralen);
        }
    }

    /**
     * 获得Modbus命令的byte序列
     *
     * @param buf 命令存放的buffer
     * @return 命令的长度, 设备地址不正确时为0.
     */
    public int genCmd(byte[] buf) {
        int i = 0;

        // byte is signed, so ids of 128 and above arrive here as negative values and also yield
        // length 0, with nothing written.
        if (devid <= 0)  //不正确的设备地址
            return i;

        buf[i] = devid;
        i++;
        buf[i] = funcode;
        i++;
        buf[i] = address1;
        i++;
        buf[i] = address2;
        i++;
        buf[i] = regsize1;
        i++;
        buf[i] = regsize2;
        i++;
        // The length byte and extra data are written only when extralen is not negative. With
        // extralen 0 the frame is 6 + 1 + 2 = 9 bytes, with 4 it is 13, and with a negative value
        // it is 8; buf must be at least that long.
        if (extralen >= 0) {
            buf[i] = (byte) extralen;
            i++;
            if (extralen > 0) {
                System.arraycopy(extrabyte, 0, buf, i, extralen);
                i += extralen;
            }

            DataUtil.calc(buf, i);
            i += 2;
        } else {
            DataUtil.calc(buf, i);
            i += 2;
        }

        return i;
    }

}
