/*
 * Holds an operation's numeric code, its name and an array of parameter type codes, all changeable
 * after construction; the array is stored and returned by reference, not copied.
 */
package com.renlarex.chl.Exam;

class Operation {
    private int code;
    private String oprname;
    private int[] paramtype; // 参数类型

    Operation(int code, String oprname, int[] paramtype) {
        this.code = code;
        this.oprname = oprname;
        this.paramtype = paramtype;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getOprname() {
        return oprname;
    }

    public void setOprname(String oprname) {
        this.oprname = oprname;
    }

    public int[] getParamtype() {
        return paramtype;
    }

    public void setParamtype(int[] paramtype) {
        this.paramtype = paramtype;
    }
}
