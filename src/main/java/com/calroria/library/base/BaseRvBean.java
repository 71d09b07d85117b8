package com.calroria.library.base;

/**
 * BaseRvAdapter 的行数据：type 标明行的种类，由认领该种类的 IDelegateAdapter 绘制。
 */
public class BaseRvBean {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
