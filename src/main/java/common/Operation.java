/*
 * Holds four public values, assigned in the constructor from content, mode, name and type.
 */
package common;

class Operation {
    public String c;//内容
    public int m;//模式
    public String n;//功能的名字
    public int t;//类型

    public Operation(String content, int mode, String name, int type) {
        this.c = content;
        this.m = mode;
        this.n = name;
        this.t = type;
    }
}
